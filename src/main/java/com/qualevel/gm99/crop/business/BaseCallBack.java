package com.qualevel.gm99.crop.business;

import android.content.Context;

import com.qualevel.gm99.crop.widget.CustomProgressDialog;

import java.util.Map;

/** A request callback that closes the progress dialog shown while the request runs. */
public abstract class BaseCallBack {
    private CustomProgressDialog dialog;

    /**
     * The context is not kept.
     */
    public BaseCallBack(Context context) {
    }

    public void setDialog(CustomProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Does nothing when no dialog was set or it is already closed, so calling it twice does no
     * harm.
     */
    void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    abstract void success(Map<String, String> retMap);

    abstract void failed();
}
