// Replacement for the MaterialDesign library's SnackBar (com.gc.materialdesign, not served): a bar
// with the text at the bottom of the activity's content, hidden after a few seconds, then the hide
// listener is told.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SnackBar {

    private static final long SHOW_MILLIS = 3500;

    private final Activity activity;
    private final String text;
    private OnHideListener onHideListener;
    private TextView bar;

    public interface OnHideListener {
        void onHide();
    }

    public SnackBar(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void setOnhideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar = new TextView(activity);
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xEE333333);
        bar.setPadding(padding, padding, padding, padding);
        bar.setClickable(true);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_MILLIS);
    }

    private void dismiss() {
        if (bar == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) {
            parent.removeView(bar);
        }
        bar = null;
        if (onHideListener != null) {
            onHideListener.onHide();
        }
    }
}
