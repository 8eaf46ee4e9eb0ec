/*
 * Shows a short toast greeting the logged-in account, formatted into the string resource
 * sdk_welcome_toast, which is found by name each time show runs.
 */
package com.qualevel.gm99.crop.widget;

import android.content.Context;
import android.widget.Toast;

import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.utils.ResourceMan;

/**
 * The greeting shown after a login: names the logged-in account.
 */
public class WelcomeToast {

    private Context mContext;

    public WelcomeToast(Context context) {
        this.mContext = context;
    }

    public void show() {
        String account = UserInformation.getInstance().getLOGIN_ACCOUNT();
        // A null account fills the format with empty text, so the greeting still shows.
        String text = mContext.getString(ResourceMan.getStringId(mContext, "sdk_welcome_toast"),
                account == null ? "" : account);
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
