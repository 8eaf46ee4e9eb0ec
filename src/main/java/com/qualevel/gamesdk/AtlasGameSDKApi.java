/*
 * Gives the game one object for the SDK features it uses. The constructor picks the implementation
 * for the requested platform and keeps it in a final field; each public method passes its
 * arguments unchanged to that implementation, whose callbacks answer the game. Only part of
 * AtlasBaseApi is forwarded: the callback-free init, the two-argument server-code report, the
 * Google and Facebook event reports, Facebook bind, language and SKU detail calls have no method
 * here.
 */
package com.qualevel.gamesdk;

import android.app.Activity;
import android.content.Intent;

import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.InitCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.NoticeCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.callback.UserCenterCallback;
import com.qualevel.gm99.crop.framework.AtlasGM99SDKApi;

/**
 * The facade the game holds: picks the platform's SDK once and forwards each call to it.
 */
public class AtlasGameSDKApi {

    /**
     * GM99 is the only platform value, so every facade maps to the same implementation.
     */
    public enum PLATFORM {
        GM99
    }

    /**
     * Set once in the constructor and never replaced, so all calls made through one facade reach
     * the same implementation.
     */
    private final AtlasBaseApi sdkApi;

    public AtlasGameSDKApi(PLATFORM platform) {
        // Both GM99 and any other value fall through to AtlasGM99SDKApi; a null platform throws
        // NullPointerException here, as switching on a null enum does, so the facade is never
        // built without an implementation.
        switch (platform) {
            case GM99:
            default:
                sdkApi = new AtlasGM99SDKApi();
                break;
        }
    }

    public void sqSDKInit(Activity activity, InitCallback initCallback) {
        sdkApi.sqSDKInit(activity, initCallback);
    }

    public void sqSDKAutoLogin(Activity activity, LoginCallback loginCallback) {
        sdkApi.sqSDKAutoLogin(activity, loginCallback);
    }

    public void sqSDKGuestLogin(Activity activity, LoginCallback loginCallback) {
        sdkApi.sqSDKGuestLogin(activity, loginCallback);
    }

    public void sqSDKFacebookLogin(Activity activity, LoginCallback loginCallback) {
        sdkApi.sqSDKFacebookLogin(activity, loginCallback);
    }

    public void sqSDKPresentLoginView(Activity activity, LoginCallback loginCallback) {
        sdkApi.sqSDKPresentLoginView(activity, loginCallback);
    }

    public boolean sqSDKhasLogin() {
        return sdkApi.sqSDKhasLogin();
    }

    /**
     * The facade takes an Activity while AtlasBaseApi accepts any Context; the activity is passed
     * on as that Context. The notice view call below does the same.
     */
    public void sqSDKLogout(Activity activity, LogoutCallback logoutCallback) {
        sdkApi.sqSDKLogout(activity, logoutCallback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String productId, String cpOrderId, String remark,
                                   PurchaseCallback purchaseCallback) {
        // All eight purchase values are passed in the order given; the purchase result reaches the
        // game only through purchaseCallback.
        sdkApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId,
                remark, purchaseCallback);
    }

    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        sdkApi.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
    }

    public void sqSDKPresentOnlineChatView(Activity activity) {
        sdkApi.sqSDKPresentOnlineChatView(activity);
    }

    public void sqSDKPresentUserCenterView(Activity activity, UserCenterCallback userCenterCallback) {
        sdkApi.sqSDKPresentUserCenterView(activity, userCenterCallback);
    }

    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        sdkApi.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName);
    }

    public void sqSDKFacebookShare(Activity activity, String achievementId, String serverId, String roleId,
                                   String roleName, String localImagePath, ShareCallback shareCallback) {
        sdkApi.sqSDKFacebookShare(activity, achievementId, serverId, roleId, roleName, localImagePath, shareCallback);
    }

    public void sqSDKReportfacebookShareCodeWithTitle(Activity activity, String title, String description,
                                                      String imageURL, String shareURL, ShareCallback shareCallback) {
        sdkApi.sqSDKReportfacebookShareCodeWithTitle(activity, title, description, imageURL, shareURL, shareCallback);
    }

    public void sqSDKPresentNoticeView(Activity activity, NoticeCallback callback) {
        sdkApi.sqSDKPresentNoticeView(activity, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, FAQCallback faqCallback) {
        sdkApi.sqSDKPresentFAQView(activity, faqCallback);
    }

    /**
     * Lifecycle relays: the activity is passed on so the implementation sees each callback of the
     * hosting activity.
     */
    public void onCreate(Activity activity) {
        sdkApi.onCreate(activity);
    }

    public void onStart(Activity activity) {
        sdkApi.onStart(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }
}
