package com.qualevel.gm99.crop.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.qualevel.gm99.crop.utils.ResourceMan;

/**
 * The loading dialog shown while a request runs: a spinning ProgressBar on a transparent window.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        // When the app has no dialog_style the id is 0, and Dialog then uses its default theme.
        super(context, ResourceMan.getStyleId(context, "dialog_style"));
        setContentView(new ProgressBar(context));
        // Back cannot close it; only dismissCPDialog or dismiss does.
        setCancelable(false);
    }

    /** Dismisses the dialog when it is showing */
    public void dismissCPDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
