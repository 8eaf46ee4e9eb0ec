package com.qualevel.gm99.crop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

/**
 * A themed dialog built from a layout: the caller binds the views of the layout in
 * ICustomDialog.showWindowDetail, and gets the key presses through ICustomDialog.onKeyDown.
 */
public class CustomDialog extends Dialog {

    private ICustomDialog mCustomDialog;

    public interface ICustomDialog {
        /** Called once the dialog shows, with its window, to find and bind the layout's views */
        void showWindowDetail(Window window);

        /** Key presses on the dialog; true when handled */
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets the layout as the content, shows the dialog and hands its window to the caller.
     */
    public void showDialog(int layoutResId, ICustomDialog customDialog) {
        this.mCustomDialog = customDialog;
        // The content is set before show, so the views exist when showWindowDetail looks them up.
        setContentView(layoutResId);
        show();
        if (mCustomDialog != null) {
            mCustomDialog.showWindowDetail(getWindow());
        }
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The caller sees keys first. When it returns false, or there is no caller, Dialog's own
        // handling runs, which includes back.
        if (mCustomDialog != null && mCustomDialog.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
