/*
 * Declares the calls a platform SDK implementation must answer; AtlasGameSDKApi holds one as
 * AtlasBaseApi and forwards calls to it. Every method except sqSDKhasLogin returns nothing, so
 * results reach the game only through the callback objects passed in. The on... methods let the
 * implementation follow the hosting activity's lifecycle and activity results.
 */
package com.qualevel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualevel.gamesdk.callback.BindCallback;
import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.InitCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.NoticeCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.RequestGoogleSkuDetailCallback;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.callback.UserCenterCallback;

import java.util.List;

/**
 * What a platform SDK offers the game: init, login, purchase, the views it presents, reports and
 * the activity lifecycle it needs to hear about.
 */
public interface AtlasBaseApi {

    /**
     * Initialisation with no callback; the two-argument form below reports the outcome through
     * InitCallback.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, InitCallback initCallback);

    void sqSDKAutoLogin(Activity activity, LoginCallback loginCallback);

    void sqSDKGuestLogin(Activity activity, LoginCallback loginCallback);

    void sqSDKFacebookLogin(Activity activity, LoginCallback loginCallback);

    void sqSDKPresentLoginView(Activity activity, LoginCallback loginCallback);

    /**
     * Reports the server code alone; the overload below also carries the role id and name.
     */
    void sqSDKReportServerCode(Activity activity, String serverCode);

    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKPresentUserCenterView(Activity activity, UserCenterCallback userCenterCallback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentFAQView(Activity activity, FAQCallback faqCallback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                            String serverId, String productId, String cpOrderId, String remark,
                            PurchaseCallback purchaseCallback);

    /**
     * These report calls take a Context rather than an Activity, as do the notice and logout calls
     * below, so any Context can be passed.
     */
    void sqSDKReportGoogleEvent(Context activity, String eventKey, String eventValue);

    void sqSDKReportFacebookEvent(Context activity, String eventName, double valueToSum, String currency);

    void sqSDKPresentNoticeView(Context context, NoticeCallback callback);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    void sqSDKLogout(Context context, LogoutCallback logoutCallback);

    /**
     * The one synchronous query: answers whether a user is logged in at the moment of the call,
     * with no callback.
     */
    boolean sqSDKhasLogin();

    void sqSDKReportfacebookShareCodeWithTitle(Activity activity, String title, String description,
                                               String imageURL, String shareURL, ShareCallback shareCallback);

    void sqSDKFacebookBind(Activity activity, BindCallback bindCallback);

    void sqSDKFacebookShare(Activity activity, String achievementId, String serverId, String roleId,
                            String roleName, String localImagePath, ShareCallback shareCallback);

    void sqSDKSetLocalLanguage(Activity activity, int iso);

    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList,
                                     RequestGoogleSkuDetailCallback requestGoogleSkuDetailCallback);

    /**
     * Lifecycle hooks, each taking the activity whose callback of the same name is being relayed;
     * onActivityResult also carries that activity's request code, result code and intent.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
