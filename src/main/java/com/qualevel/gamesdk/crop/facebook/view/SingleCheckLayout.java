package com.qualevel.gamesdk.crop.facebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is checked at a time, like a RadioGroup. The tabs are the text views
 * inside it, also those wrapped in a frame (a tab with a badge). Tapping a tab or check(id)
 * checks it and tells the listener; checking the checked tab again changes nothing.
 */
public class SingleCheckLayout extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SingleCheckLayout group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;

    public SingleCheckLayout(Context context) {
        super(context);
    }

    public SingleCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tabs get their click listener only here, once, after inflation. Tabs added later in code
        // are never wired.
        listenToTabs(this);
    }

    private void listenToTabs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Tested before ViewGroup, so any TextView subclass such as a Button is a tab. Text
            // views inside other groups are reached by recursion.
            if (child instanceof TextView) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab with no id has View.NO_ID. That equals the starting checkedId, so
                        // before any check, tapping it does nothing.
                        check(v.getId());
                    }
                });
            } else if (child instanceof ViewGroup) {
                listenToTabs((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        // Checking the checked tab again neither re-marks the tabs nor calls the listener.
        if (id == checkedId) {
            return;
        }
        // Set before markTabs, which reads it to decide each tab's state.
        checkedId = id;
        markTabs(this);
        // The listener runs after the tabs are marked, for taps and for check(id) alike.
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void markTabs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                // Every other tab is unselected. An id that matches no tab leaves all tabs
                // unselected, but the listener is still told.
                child.setSelected(child.getId() == checkedId);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(child.getId() == checkedId);
                }
            } else if (child instanceof ViewGroup) {
                markTabs((ViewGroup) child);
            }
        }
    }
}
