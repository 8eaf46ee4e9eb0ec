/*
 * Every login goes through BussinessCallsUtils.doLoginAction. Non-Facebook types are sent straight
 * away. Facebook first needs the access and business tokens, taken either from the caller's map or
 * from a fresh FacebookWrapper sign-in. Every outcome ends in the one callback, including a
 * Facebook sign-in that is cancelled or fails.
 */
package com.qualevel.gm99.crop.business;

import android.app.Activity;

import com.qualevel.gamesdk.crop.facebook.FacebookWrapper;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.utils.ResourceMan;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login without the login screen: a guest by this device, or Facebook after signing in to it.
 */
public class LoginInteractiveProcess {
    /**
     * Held for this object's life: it is the request context and resolves the cancel message.
     */
    private Activity mActivity;

    public LoginInteractiveProcess(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param authInfo the Facebook sign-in result (accessToken, businessToken) when the caller has
     *                 one; null signs in to Facebook first
     */
    public void loginAction(Map<String, String> authInfo, UserType userType,
                            final NetUtil.DataCallback<JSONObject> callback) {
        if (userType != UserType.FACEBOOK_TYPE) {
            // first and second are null here; for ANYNOMOUS_TYPE, doLoginAction reads neither.
            BussinessCallsUtils.doLoginAction(mActivity, userType, null, null, callback);
        } else if (authInfo != null) {
            facebookLogin(authInfo, callback);
        } else {
            // This is asynchronous, so the callback is final for the anonymous class, and the
            // login request starts only from onAuthSuccess.
            FacebookWrapper.getInstance().facebookAuthInfo(mActivity, new FacebookWrapper.AuthCallback() {
                @Override
                public void onAuthSuccess(Map<String, String> params) {
                    facebookLogin(params, callback);
                }

                @Override
                public void onAuthCancel(Map<String, String> params) {
                    // A cancel is reported as an error carrying the string found by the name
                    // facebook_login_cancel; the params map is ignored.
                    callback.callbackError(mActivity.getString(
                            ResourceMan.getStringId(mActivity, "facebook_login_cancel")));
                }

                @Override
                public void onAuthError(String msg) {
                    callback.callbackError(msg);
                }
            });
        }
    }

    /**
     * Map.get returns null for a missing key, so an absent token is sent as null.
     */
    private void facebookLogin(Map<String, String> authInfo, NetUtil.DataCallback<JSONObject> callback) {
        BussinessCallsUtils.doLoginAction(mActivity, UserType.FACEBOOK_TYPE,
                authInfo.get(FacebookWrapper.KEY_ACCESS_TOKEN),
                authInfo.get(FacebookWrapper.KEY_BUSINESS_TOKEN), callback);
    }
}
