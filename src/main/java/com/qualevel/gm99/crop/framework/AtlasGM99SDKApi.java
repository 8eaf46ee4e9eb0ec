/*
 * Implements the game-facing SDK interface for one channel: initialization,
 * auto/guest/Facebook/screen login, purchase routing, web views, Facebook sharing, logout, and
 * forwarding of activity lifecycle events. Each flow first stores the caller's callback in the
 * shared CallbackInstance singleton, and network, dialog or activity code later reads it back from
 * there to report results. Login state kept in the UserInformation singleton gates the user
 * center, purchases and logout. onStart schedules a delayed background task that opens a Snowball
 * session and, on a first install, saves reward keys to preferences and downloads a reward image
 * into the cache directory. The four-argument sqSDKReportServerCode later shows that image, claims
 * the reward and clears the saved reward status.
 */
package com.qualevel.gm99.crop.framework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.qualevel.gamesdk.AtlasBaseApi;
import com.qualevel.gamesdk.callback.BindCallback;
import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.InitCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.NoticeCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.RequestGoogleSkuDetailCallback;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.callback.UserCenterCallback;
import com.qualevel.gamesdk.constant.StatusCode;
import com.qualevel.gamesdk.crop.facebook.FacebookShareImpl;
import com.qualevel.gamesdk.crop.facebook.FacebookWrapper;
import com.qualevel.gamesdk.crop.facebook.view.FacebookSocialActivity;
import com.qualevel.gamesdk.net.NetworkCallback;
import com.qualevel.gamesdk.net.NetworkUtils;
import com.qualevel.gm99.crop.activity.SDKLoginActivity;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.business.BussinessCallsUtils;
import com.qualevel.gm99.crop.business.LoginInteractiveProcess;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.floatview.FloatViewManager;
import com.qualevel.gm99.crop.floatview.model.RoleData;
import com.qualevel.gm99.crop.googleplayV3.GooglePlayV3Activity;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.BitmapWorkerTask;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.IntentRequest;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.SDKTrackerManager;
import com.qualevel.gm99.crop.utils.StringVerifyUtil;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.qualevel.gm99.crop.widget.CustomDialog;
import com.qualevel.gm99.crop.widget.CustomProgressDialog;
import com.qualevel.gm99.crop.widget.TipDialog;
import com.qualevel.gm99.crop.widget.WelcomeToast;
import com.dranomex.android_sdk.SnowballSDK;
import com.gc.materialdesign.widgets.SnackBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so all state between calls lives in the CallbackInstance and
 * UserInformation singletons, SharedPreferences and the cache directory.
 */
public class AtlasGM99SDKApi implements AtlasBaseApi {
    private static final String TAG = AtlasGM99SDKApi.class.getSimpleName();

    @Override
    public void sqSDKInit(Activity activity) {
        // Passes no InitCallback, so any result of initialization is not reported to the caller
        // from here.
        this.sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKInit(final Activity activity, InitCallback initCallback) {

        // Runs before initAdSdk, which reads its ad keys through
        // AtlasGameSDK.reflectValueSDKConfigValue; the Facebook SDK is initialized last.
        AtlasGameSDK.initialSDKConfiguration(activity, "", initCallback, false);
        initAdSdk();

        FacebookWrapper.getInstance().initFacebookSDK(activity);

    }

    @Override
    public void sqSDKAutoLogin(Activity activity, LoginCallback loginCallback) {

        // With showLoginView set to true, a missing auto-login flag or a failed server check opens
        // the login screen rather than reporting a failure to loginCallback.
        this.autoLogin(activity, loginCallback, true);
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, LoginCallback loginCallback) {

        // Guest login: the callback hears only of success, because loginFailed shows a snackbar
        // and does not call it.
        this.login(activity, loginCallback, UserType.ANYNOMOUS_TYPE);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity,
                                   LoginCallback loginCallback) {

        // Facebook login goes through the same login helper as guest login, so the same success
        // and failure handling applies.
        this.login(activity, loginCallback, UserType.FACEBOOK_TYPE);

    }

    @Override
    public void sqSDKPresentLoginView(Activity activity,
                                      LoginCallback loginCallback) {

        // The intent carries no callback, so storing it in CallbackInstance is the only way the
        // login screen and autoLogin results can reach the caller.
        CallbackInstance.getInstance().setLoginCallback(loginCallback);
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {

        // Integer.valueOf throws NumberFormatException for a null or non-numeric code; for example
        // "12" is sent as 12.
        BussinessCallsUtils.doSendSelectSever(activity, Integer.valueOf(serverCode));

    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, UserCenterCallback userCenterCallback) {

        // When not logged in, a toast is shown and userCenterCallback is neither stored nor
        // called.
        if (!UserInformation.getInstance().getLoginStatus()) {
            String info = activity.getResources().getText(ResourceMan.getStringId(activity, "toast_login_info")).toString();
            CommonUtils.showToast(activity, info);
        } else {
            CallbackInstance.getInstance().setUserCenterCallback(userCenterCallback);
            // The callback is read back from CallbackInstance right after it is set, so onViewShow
            // fires before the web activity starts.
            CallbackInstance.getInstance().getUserCenterCallback().onViewShow();
            Intent intent = new Intent(activity, WebViewActivity.class);
            Map<String, String> requestParams = WebViewUtils.getParamsMap(activity,
                    WebViewUtils.WebType.CENTER);
            // The parameter map is wrapped in SerializableMap so it can travel as a single intent
            // extra under "requestData".
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(requestParams);

            intent.putExtra("requestData", serializableMap);
            // The web type goes as its string form; the recharge and upgrade views below pass only
            // "requestData".
            intent.putExtra("webType", WebViewUtils.WebType.CENTER.toString());

            activity.startActivity(intent);
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // The saved server code is passed as "serverId"; it may be whatever ApplicationPrefUtils
        // returns when no server was reported yet.
        String severs = ApplicationPrefUtils.getServerCode(activity);
        Map<String, String> requestChatParams = new HashMap<>();
        requestChatParams.put("serverId", severs);
        String url = WebViewUtils.URLWrapperUtils(activity, WebViewUtils.WebType.AUTOCHAT, requestChatParams);

        // When URLWrapperUtils gives null, nothing opens and the caller gets no signal.
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);

        }
    }


    @Override
    public void sqSDKPresentFAQView(Activity activity, FAQCallback faqCallback) {
        // Shows a fixed toast; faqCallback is never stored or called.
        CommonUtils.showToast(activity,"此接口已不用");
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity, final String roleId, final String roleName,
                                   final String roleLevel, final String serverId, final String productId, String cpOrderId,
                                   final String remark, PurchaseCallback purchaseCallback) {

        // Same login gate as the user center: without a login, a toast is shown and
        // purchaseCallback is not called.
        if (!UserInformation.getInstance().getLoginStatus()) {
            String info = activity.getResources().getText(ResourceMan.getStringId(activity, "toast_login_info")).toString();
            CommonUtils.showToast(activity, info);
        } else {
            // Stored before any branch so the bind-status handlers below and the payment screens
            // can report through CallbackInstance.
            CallbackInstance.getInstance().setPurchaseCallback(purchaseCallback);
            //保存本次购买参数到本地缓存
            SharedPreferences sp = activity.getSharedPreferences("UpgradeAppBillingCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The cache is written before the guest check, so the payment and upgrade screens find
            // these values; note the order id is saved under "outOrderId" while the bundle below
            // uses "cpOrderId".
            editor.putString("productId", productId);
            editor.putString("serverId", serverId);
            editor.putString("roleId", roleId);
            editor.putString("roleName", roleName);
            editor.putString("roleLevel", roleLevel);
            editor.putString("outOrderId", cpOrderId);
            editor.putString("remark", remark);
            editor.commit();

            //判断是否是游客登录并且游客帐号是否已绑定
            if ((UserInformation.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE)
                    && !(UserInformation.getInstance().isBind())) {
                Log.i("upgradeAccount", UserInformation.getInstance().getUserType() + "---" + UserInformation.getInstance().isBind());
                // A second commit is needed because the editor was already committed above;
                // "upgradeBill" marks that this purchase was held back for an account upgrade.
                editor.putBoolean("upgradeBill", true);
                editor.commit();
                // The progress dialog cannot be dismissed by an outside touch; both network
                // callbacks dismiss it before doing anything else.
                final CustomProgressDialog dialog = new CustomProgressDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // 查询绑定状态，未绑定则提示升级账号
                BussinessCallsUtils.getUserBindStatus(activity, new NetUtil.DataCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        dialog.dismissCPDialog();
                        JSONObject data = paramObject.optJSONObject("data");
                        if (data != null) {
                            // optInt gives 0 when IS_BINDING is missing, so a response without it
                            // is treated as unbound and shows the upgrade dialog.
                            int bindStatus = data.optInt("IS_BINDING");
                            Log.i("upgradeAccount", "bindStatus:" + bindStatus);
                            if (bindStatus == 0) {
                                // In this branch purchaseCallback is not called; the purchase only
                                // continues if the user upgrades and buys again.
                                showUpgradeDialog(activity);
                            } else {
                                UserInformation.getInstance().setBind(true);
                                String bindUser = data.optString("BINDING_USER");
                                UserInformation.getInstance().setBINDING_USER(bindUser);
                                // Example: {"data":{"IS_BINDING":1,"BINDING_USER":"u1"}} sets the
                                // bind flag to true, so this re-entry skips the guest check and
                                // takes the normal payment path, saving the cache again.
                                sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseCallback);
                            }
                        } else {
                            Log.i("upgradeAccount", "获取绑定状态异常:" + paramObject);
                            Map<String, String> param = new HashMap<>();
                            param.put("msg", "获取绑定状态异常:" + paramObject);
                            // A reply without a "data" object is reported as FAILED with the whole
                            // response text in "msg".
                            CallbackInstance.getInstance().getPurchaseCallback().onResult(StatusCode.FAILED, param);
                        }
                    }

                    @Override
                    public void callbackError(String paramString) {
                        dialog.dismissCPDialog();
                        Log.i("upgradeAccount", "paramObject:" + paramString);
                        Map<String, String> param = new HashMap<>();
                        param.put("msg", paramString);
                        // A network error passes the raw error string to the caller as "msg" with
                        // FAILED.
                        CallbackInstance.getInstance().getPurchaseCallback().onResult(StatusCode.FAILED, param);
                    }
                });
            } else {
                //正常的充值流程
                Bundle bundle = new Bundle();
                // These keys are what GooglePlayV3Activity receives as extras, whether it is
                // started directly or from the chooser dialog.
                bundle.putString("productId", productId);
                bundle.putString("serverId", serverId);
                bundle.putString("roleId", roleId);
                bundle.putString("roleName", roleName);
                bundle.putString("roleLevel", roleLevel);
                bundle.putString("cpOrderId", cpOrderId);
                bundle.putString("remark", remark);

                //应用商店判断
                String googleChannel = "googlePlay";
                String playTag = UserInformation.getInstance().getPublishPlatform();
                // Only an exact "googlePlay" publish platform goes straight to Google billing; any
                // other value, null included, shows the chooser, because equals on the literal is
                // false for null.
                if (!googleChannel.equals(playTag)) {
                    Log.d("googlePlay:", "=" + playTag);
                    showChooseRechargeModeDialog(activity, bundle);

                } else {
                    startGooglePurchaseActivity(activity, bundle);
                }
            }
        }
    }

    /**
     * Sends the purchase bundle to the Google Play billing activity as intent extras.
     */
    private void startGooglePurchaseActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, GooglePlayV3Activity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context activity, String eventKey,
                                       String eventValue) {

    }

    @Override
    public void sqSDKReportFacebookEvent(Context activity,
                                         String eventName, double valueToSum,
                                         String currency) {

    }

    @Override
    public void sqSDKPresentNoticeView(final Context context, NoticeCallback callback) {

        // The dismiss listener reads the callback from CallbackInstance when the dialog closes, so
        // a later call that replaces the notice callback would receive this dialog's
        // onViewDismiss.
        CallbackInstance.getInstance().setNoticeCallback(callback);
        TipDialog tipDialog = new TipDialog(context);
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CallbackInstance.getInstance().getNoticeCallback().onViewDismiss();
            }
        });
        // onViewShow is sent before the dialog is actually shown.
        CallbackInstance.getInstance().getNoticeCallback().onViewShow();
        tipDialog.show();
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        Bundle bundle = new Bundle();
        // The account, device and config values go to FacebookSocialActivity as extras; "gpid" is
        // the saved Google advertising id.
        bundle.putString("loginAccount", UserInformation.getInstance().getLOGIN_ACCOUNT());
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("deviceModel", CommonUtils.getDeviceType());
        bundle.putString("devicePlate", "android");
        bundle.putString("osVersion", CommonUtils.getOSVersion());
        bundle.putString("gpid", ApplicationPrefUtils.getGoogleAdveriseId(activity));

        // The PRODUCTID config value is sent as "gameId".
        String productID = AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID");

        bundle.putString("gameId", productID);
        bundle.putString("serverId", serverId);

        // The Facebook app id comes from the same SDK configuration lookup.
        String facebookAppID = AtlasGameSDK.reflectValueSDKConfigValue("FACEBOOK_APP_ID");
        bundle.putString("appId", facebookAppID);

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKLogout(Context context, LogoutCallback logoutCallback) {
        // Without a login, a toast is shown and logoutCallback is not stored or called.
        if (!UserInformation.getInstance().getLoginStatus()) {
            String info = context.getResources().getText(ResourceMan.getStringId(context, "toast_login_info")).toString();
            CommonUtils.showToast(context, info);
        } else {
            CallbackInstance.getInstance().setLogoutCallback(logoutCallback);

            UserInformation.getInstance().setLOGIN_ACCOUNT(null);

            // The user type is read here, before initUserInformation is called, to decide whether
            // to log out of Facebook too.
            if (UserType.FACEBOOK_TYPE == UserInformation.getInstance().getUserType()) {
                FacebookWrapper.getInstance().logoutByFB();
            }
            UserInformation.getInstance().initUserInformation();

            // Clearing the flag makes canAutoLogin return false, so the next sqSDKAutoLogin opens
            // the login screen without a server call.
            ApplicationPrefUtils.setAutoLoginFlag(context, false);

            FloatViewManager.getInstance(context).destroyFloatView();

            // The callback fires only after the user data, auto-login flag and floating view have
            // all been torn down.
            CallbackInstance.getInstance().getLogoutCallback().onFinished();
        }


    }

    @Override
    public boolean sqSDKhasLogin() {

        // Reflects the flag set by the login success handlers.
        return UserInformation.getInstance().getLoginStatus();
    }

    @Override
    public void onCreate(Activity activity) {

        // Loads device and channel info; onRestart runs this again if the apps or publish-platform
        // values are empty.
        UserInformation.getInstance().initCellPhoneInfo(activity);
        // checking deeplink
        IntentRequest intentRequest = new IntentRequest(activity);
        // Passes the launch intent to IntentRequest to handle a deep link, if any.
        intentRequest.handleInboundIntent(activity.getIntent());

        ADManager.getInstance().onCreate(activity);

        SDKTrackerManager manager = new SDKTrackerManager(activity);
        manager.onCreate();
        // The floating view is initialized here; onResume shows it and
        // autoLoginSuccess/loginSuccess also show it.
        FloatViewManager.getInstance(activity).init();

        // Called only for its side effect; the returned instance is not kept.
        NetworkUtils.getInstance();
    }

    @Override
    public void onStart(Activity activity) {
        ADManager.getInstance().onStart(activity);
        // Snowball deep-link data is requested on each start, before the delayed session task
        // below.
        SnowballSDK.getInstance(activity.getApplicationContext()).getDeeplinkData(activity);

        // A new task runs on every onStart, so each start of the activity triggers one Snowball
        // session check after the delay.
        AtlasAysncTask atlasAysncTask = new AtlasAysncTask(activity);
        atlasAysncTask.execute();
    }

    @Override
    public void onResume(Activity activity) {
        // The floating view is visible only between onResume and onPause/onStop; onDestroy removes
        // it.
        FloatViewManager.getInstance(activity).showFloatView();
        ADManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        FloatViewManager.getInstance(activity).hideFloatView();
        ADManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        FloatViewManager.getInstance(activity).hideFloatView();
        ADManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance(activity).destroyFloatView();
        ADManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        // Re-runs the device-info setup when either the apps or publish-platform value has been
        // lost; publish platform decides the purchase route above.
        if (StringVerifyUtil.isEmpty(UserInformation.getInstance().getApps())
                || StringVerifyUtil.isEmpty(UserInformation.getInstance().getPublishPlatform())) {
            UserInformation.getInstance().initCellPhoneInfo(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        System.out.println("-------AtlasGM99SDKApi-------onActivityResult-----------");
        // Every result is forwarded to the Facebook callback manager, whatever the request code.
        FacebookWrapper.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns exactly the saved auto-login flag, which loginSuccess sets to true and sqSDKLogout
     * sets to false.
     */
    private boolean canAutoLogin(Activity activity) {
        boolean result = false;
        boolean saveFlag = ApplicationPrefUtils.getAutoLoginFlag(activity,
                null);
        if (saveFlag) {
            result = true;
        }
        return result;
    }

    private void autoLogin(final Activity activity, final LoginCallback loginCallback,
                           final boolean showLoginView) {

        // Set before branching so autoLoginFailed, autoLoginSuccess and the login screen all
        // report through this callback.
        CallbackInstance.getInstance().setLoginCallback(loginCallback);
        if (canAutoLogin(activity)) {
            final CustomProgressDialog dialog = new CustomProgressDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            NetUtil.DataCallback<JSONObject> callback = new NetUtil.DataCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject response) {
                    dialog.dismissCPDialog();
                    // Only result 1 counts as success; optInt gives 0 for a missing field, so such
                    // a reply takes the failure branch.
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    if (result == 1) {
                        JSONObject content = response.optJSONObject("data");

                        autoLoginSuccess(activity, content);
                    } else {
                        // With showLoginView, a rejected auto-login falls back to the login screen
                        // and its message is not shown.
                        if (showLoginView) {
                            sqSDKPresentLoginView(activity, loginCallback);
                        } else {
                            CommonUtils.showToast(activity, msg);
                            autoLoginFailed(StatusCode.FAILED, msg);
                        }
                    }

                }

                @Override
                public void callbackError(String errorMsg) {
                    Log.i(TAG, "--error---" + errorMsg + "------------------");
                    dialog.dismissCPDialog();
                    if (showLoginView) {
                        sqSDKPresentLoginView(activity, loginCallback);
                    } else {
                        CommonUtils.showToast(activity, errorMsg);
                        autoLoginFailed(StatusCode.FAILED, errorMsg);
                    }

                }
            };
            // The server decides whether the saved session is still valid; the reply lands in the
            // callback above.
            BussinessCallsUtils.doAutoLoginAction(activity, callback);
        } else {
            if (showLoginView) {
                sqSDKPresentLoginView(activity, loginCallback);
            } else {
                // Without a saved flag and without the login view, the caller gets NOT_LOGIN with
                // an empty params map.
                autoLoginFailed(StatusCode.NOT_LOGIN, null);
            }
        }

    }

    /**
     * Unlike loginSuccess, this does not catch errors from updateUserProfile, does not rewrite the
     * user type or auto-login flag, and shows a welcome toast.
     */
    private void autoLoginSuccess(final Context context, JSONObject content) {
        UserInformation.getInstance().updateUserProfile(content);
        UserInformation.getInstance().setLoginStatus(true);

        Map<String, String> params = new HashMap<>();
        params.put("userType", UserInformation.getInstance().getUserType().toString());
        params.put("userId", UserInformation.getInstance().getUserId());
        // optString returns an empty string when GAME_TOKEN is missing, so "sign" is empty rather
        // than absent.
        params.put("sign", content.optString("GAME_TOKEN"));
        params.put("timeStamp", UserInformation.getInstance().getTimeStamp());
        params.put("dev", "android");
        params.put("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        // "channelId" is fixed to "googlePlay", whatever the publish platform is.
        params.put("channelId", "googlePlay");

        WelcomeToast welcomeToast = new WelcomeToast(context);
        welcomeToast.show();

        FloatViewManager.getInstance(context).showFloatView();
        CallbackInstance.getInstance().getLoginCallback().onResult(StatusCode.SUCCESS, params);
    }

    private void autoLoginFailed(int result, String msg) {
        Map<String, String> params = new HashMap<>();
        // A null or empty message leaves "msg" out, so the map may be empty.
        if (!TextUtils.isEmpty(msg)) {
            params.put("msg", msg);
        }
        CallbackInstance.getInstance().getLoginCallback().onResult(result, params);

    }

    private void login(final Activity activity, final LoginCallback loginCallback,
                       UserType userType) {

        // The callback is stored before the request; only a success result is delivered to it.
        CallbackInstance.getInstance().setLoginCallback(loginCallback);

        final CustomProgressDialog dialog = new CustomProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        NetUtil.DataCallback<JSONObject> callback = new NetUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                dialog.dismissCPDialog();
                // As in autoLogin, only result 1 counts as success.
                int result = response.optInt("result");
                if (result == 1) {
                    JSONObject content = response.optJSONObject("data");

                    loginSuccess(activity, content);
                } else {
                    String msg = response.optString("msg");

                    loginFailed(activity, StatusCode.FAILED, msg);
                }

            }

            @Override
            public void callbackError(String errorMsg) {
                Log.i(TAG, "--error---" + errorMsg + "------------------");
                dialog.dismissCPDialog();

                loginFailed(activity, StatusCode.FAILED, errorMsg);

            }
        };
        // The first argument is passed as null; the user type picks guest or Facebook login.
        new LoginInteractiveProcess(activity).loginAction(null, userType, callback);
    }

    private void loginSuccess(final Activity activity, JSONObject content) {
        try {
            // If the profile cannot be applied, the error is shown through loginFailed and login
            // status stays as it was.
            UserInformation.getInstance().updateUserProfile(content);
        } catch (Exception e) {
            e.printStackTrace();
            loginFailed(activity, StatusCode.FAILED, e.getMessage());
            return;
        }

        UserInformation.getInstance().setLoginStatus(true);
        ApplicationPrefUtils.setUserType(activity, UserInformation.getInstance().getUserType().toString());
        // Saving the type and the auto-login flag lets the next sqSDKAutoLogin attempt a server
        // check instead of opening the login screen.
        ApplicationPrefUtils.setAutoLoginFlag(activity, true);

        // Resets the deep-link type and first-run flag to 0 after a successful login.
        UserInformation.getInstance().setDeeplinkType(0);
        UserInformation.getInstance().setFirstRunFlag(0);


        Map<String, String> params = new HashMap<>();
        params.put("userType", UserInformation.getInstance()
                .getUserType().toString());
        params.put("userId", UserInformation.getInstance().getUserId());
        params.put("sign", content.optString("GAME_TOKEN"));
        params.put("timeStamp", UserInformation.getInstance().getTimeStamp());
        params.put("dev", "android");
        params.put("gameCode", AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        params.put("channelId", "googlePlay");

        FloatViewManager.getInstance(activity).showFloatView();
        CallbackInstance.getInstance().getLoginCallback().onResult(StatusCode.SUCCESS, params);
    }

    /**
     * Only shows the message in a snackbar; the result code is not used and the login callback is
     * not called.
     */
    private void loginFailed(Activity activity, int result, String msg) {
        SnackBar snackbar = new SnackBar(activity, msg);
        snackbar.show();
    }

    /**
     * Reuses the logout dialog layout with upgrade texts; the positive button opens the upgrade
     * web view, the negative one only closes the dialog.
     */
    private void showUpgradeDialog(Activity activity) {
        CustomDialog mCustomDialog = new CustomDialog(activity, ResourceMan.getStyleId(activity, "MyDialog"));
        mCustomDialog.showDialog(ResourceMan.getLayoutId(activity, "sdk_logout_dialog"),
                new CustomDialog.ICustomDialog() {

                    @Override
                    public void showWindowDetail(final Window window) {

                        Button yesButton = (Button) window.findViewById(ResourceMan.getResourceId(activity, "positiveButton"));
                        yesButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mCustomDialog.dismissDialog();
                                presentUpgradeView(activity);
                            }
                        });

                        Button noButton = (Button) window.findViewById(ResourceMan.getResourceId(activity, "negativeButton"));
                        noButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mCustomDialog.dismissDialog();
                            }
                        });

                        TextView titleView = (TextView) window.findViewById(ResourceMan.getResourceId(activity, "title"));
                        titleView.setText(ResourceMan.getStringId(activity, "dialog_upgrade_account"));

                        TextView contentView = (TextView) window.findViewById(ResourceMan.getResourceId(activity, "message"));
                        contentView.setText(ResourceMan.getStringId(activity, "dialog_upgrade_info"));
                    }

                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        // Returns false so key events are not consumed by this handler.
                        return false;
                    }
                });
    }

    /**
     * Lets a non-Google publish platform choose between Google billing, carrying the purchase
     * bundle, and the SDK's own recharge web page.
     */
    private void showChooseRechargeModeDialog(Activity activity, Bundle bundle) {
        CustomDialog mCustomDialog = new CustomDialog(activity, ResourceMan.getStyleId(activity, "dialog_style"));
        mCustomDialog.showDialog(ResourceMan.getLayoutId(activity, "sdk_dialog_payment"), new CustomDialog.ICustomDialog() {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Any key press closes the chooser, and returning false leaves the event
                // unconsumed.
                mCustomDialog.dismissDialog();
                return false;
            }

            @Override
            public void showWindowDetail(final Window window) {
                LinearLayout googleBtn = (LinearLayout) window.findViewById(ResourceMan.getResourceId(activity, "layout_google_play"));
                googleBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismissDialog();
                        // Same start as startGooglePurchaseActivity, with the bundle built in
                        // sqSDKInAppPurchase.
                        Intent intent = new Intent(activity, GooglePlayV3Activity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });

                LinearLayout chargeBtn = (LinearLayout) window.findViewById(ResourceMan.getResourceId(activity, "layout_third_payment"));
                chargeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismissDialog();
                        // The recharge page gets no purchase bundle; the details saved in the
                        // UpgradeAppBillingCache preferences are the only copy left on the device.
                        presentSDKRechargeView(activity);
                    }
                });
                ImageView closeView = (ImageView) window.findViewById(ResourceMan.getResourceId(activity, "ivClose"));
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * Synchronized on this instance; no "webType" extra is added, unlike the user center view.
     */
    private synchronized void presentUpgradeView(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Map<String, String> requestParams = WebViewUtils.getParamsMap(activity,
                WebViewUtils.WebType.UPGRADE);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(requestParams);

        intent.putExtra("requestData", serializableMap);
        activity.startActivity(intent);
    }

    /**
     * Builds recharge parameters the same way as the upgrade view but with the RECHARGE web type.
     */
    private synchronized void presentSDKRechargeView(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Map<String, String> requestParams = WebViewUtils.getParamsMap(activity,
                WebViewUtils.WebType.RECHARGE);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(requestParams);

        intent.putExtra("requestData", serializableMap);
        activity.startActivity(intent);
    }


    /**
     * Each ad network is switched on only when its key is non-empty; ADManager.init is called even
     * when both are off.
     */
    private void initAdSdk() {
        ADConfig adConfig = new ADConfig();
        String adwordsAppId = AtlasGameSDK.reflectValueSDKConfigValue("ADWORDS_APP_ID");
        if (!TextUtils.isEmpty(adwordsAppId)) {
            // The AdWords install label and value are read only when an AdWords app id is set.
            adConfig.setAdWords(true, adwordsAppId,
                    AtlasGameSDK.reflectValueSDKConfigValue("ADWORDS_APP_INSTALL_LABEL"),
                    AtlasGameSDK.reflectValueSDKConfigValue("ADWORDS_APP_INSTALL_VALUE"));
        }

        String appsFlyerKey = AtlasGameSDK.reflectValueSDKConfigValue("APPFLYER_KEY");
        if (!TextUtils.isEmpty(appsFlyerKey)) {
            adConfig.setAppsFlyer(true, appsFlyerKey);
        }
        ADManager.init(adConfig);
    }

    @Override
    public void sqSDKReportfacebookShareCodeWithTitle(Activity activity, String title,
                                                      String description, String imageURL, String shareURL,
                                                      final ShareCallback shareCallback) {
        // The wrapper takes the share URL before the image URL and description, a different order
        // from this method's parameters.
        FacebookWrapper.getInstance().presentFacebookShareDialog(activity, title, shareURL, imageURL, description, new FacebookWrapper.ShareCallback() {

            @Override
            public void onShareSucess(String shareId) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("postId", shareId);
                // On success the Facebook post id is returned as "postId".
                shareCallback.onResult(StatusCode.SUCCESS, params);
            }

            @Override
            public void onShareError(String errorMsg) {

                // Both error and cancel report FAILED with null params, so the caller cannot tell
                // them apart and the error text is dropped.
                shareCallback.onResult(StatusCode.FAILED, null);
            }

            @Override
            public void onShareCancel() {

                shareCallback.onResult(StatusCode.FAILED, null);
            }
        });


    }

    @Override
    public void sqSDKFacebookBind(Activity activity, BindCallback bindCallback) {

    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String achievementId, String serverId, String roleId, String roleName,
                                   String localImagePath, ShareCallback shareCallback) {

        // Unix time in seconds: for example 12345 ms becomes "12".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        Bundle bundle = new Bundle();
        bundle.putString("achievementId", achievementId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        String facebookAppID = AtlasGameSDK.reflectValueSDKConfigValue("FACEBOOK_APP_ID");
        bundle.putString("appId", facebookAppID);
        String productID = AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID");
        bundle.putString("gameId", productID);

        bundle.putString("timestamp", timeStamp);
        bundle.putString("loginAccount", UserInformation.getInstance().getLOGIN_ACCOUNT());

        // Stored in CallbackInstance because FacebookShareImpl reports its result through there
        // rather than via a parameter.
        CallbackInstance.getInstance().setShareCallback(shareCallback);
        FacebookShareImpl facebookShare = new FacebookShareImpl(activity, bundle, localImagePath);
        facebookShare.facebookShareWithImage();

    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {

    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, RequestGoogleSkuDetailCallback requestGoogleSkuDetailCallback) {

    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        // Sends the server choice as in the two-argument overload, including the
        // NumberFormatException for a non-numeric code, then handles a pending reward.
        BussinessCallsUtils.doSendSelectSever(activity, Integer.valueOf(serverCode));

        // The reward dialog appears only when the saved status is true and rewards.png exists in
        // the cache directory; the status is set to true after the image download started in
        // AtlasAysncTask succeeds.
        boolean rewardStatus = ApplicationPrefUtils.getRewardStatus(activity);
        final File startImage = new File(activity.getCacheDir(), "rewards.png");
        if (rewardStatus && startImage.exists()) {

            CustomDialog mCustomDialog = new CustomDialog(activity, ResourceMan.getStyleId(activity, "MyDialog"));
            mCustomDialog.showDialog(ResourceMan.getLayoutId(activity, "sdk_reward_dialog"),
                    new CustomDialog.ICustomDialog() {
                        @Override
                        public boolean onKeyDown(int keyCode, KeyEvent event) {
                            return false;
                        }

                        @Override
                        public void showWindowDetail(final Window window) {
                            ImageView rewardImage = (ImageView) window.findViewById(ResourceMan.getResourceId(activity, "sdk_reward_image"));
                            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(activity, rewardImage);
                            // The image is decoded by BitmapWorkerTask from the cached file path
                            // rather than inline while the dialog is shown.
                            bitmapWorkerTask.execute(startImage.getAbsolutePath());

                            rewardImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCustomDialog.dismissDialog();
                                    Bundle bundleParams = new Bundle();
                                    // The reported server code and role id identify who receives
                                    // the reward.
                                    bundleParams.putString("serverId", serverCode);
                                    bundleParams.putString("roleId", roleId);

                                    // These two preferences hold the virtual item key and display
                                    // name saved by AtlasAysncTask.
                                    String rewardKey = ApplicationPrefUtils.getRewardKey(activity);
                                    String rewardName = ApplicationPrefUtils.getRewardName(activity);

                                    bundleParams.putString("itemKey", rewardKey);
                                    bundleParams.putString("itemName", rewardName);

                                    // Only success clears the reward status; callbackError does
                                    // nothing, so the status stays true and the dialog can show
                                    // again on the next server report.
                                    BussinessCallsUtils.requestSnowballReward(activity, bundleParams, new NetUtil.DataCallback<JSONObject>() {
                                        @Override
                                        public void callbackSuccess(JSONObject paramObject) {
                                            System.out.println("-----paramObject:" + paramObject);
                                            try {
                                                // getString throws JSONException when "msg" is
                                                // missing; the exception is only printed, and the
                                                // status reset and Snowball report still run.
                                                String msg = paramObject.getString("msg");
                                                CommonUtils.showToast(activity, msg);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ApplicationPrefUtils.setRewardStatus(activity, false); //领奖成功后，重置领奖状态为false,使用户不能重复领奖
                                            reportSnowballGetReward(activity); //领奖后通知Snowball
                                        }

                                        @Override
                                        public void callbackError(String paramString) {

                                        }
                                    });
                                }
                            });
                        }
                    });
        }

        //设置浮动框的数据
        RoleData roleData = new RoleData(serverCode, roleId, roleName);
        // The role data is passed to the floating view on every call, whether or not a reward was
        // shown.
        FloatViewManager.getInstance(activity).setRoleData(roleData);
    }

    private void reportSnowballGetReward(Activity activity) {

        // itemKey holds the Snowball reward key saved in AtlasAysncTask, not the virtual item key
        // used for the server request.
        String itemKey = ApplicationPrefUtils.getItemKey(activity);

        SnowballSDK.getInstance(activity).requestAndClaimRewardRewardKey(itemKey, new SnowballSDK.OnServerResponseListener() {
            @Override
            public void onServerResponse(String err, String response) {
                // Only a successful claim is logged; errors are ignored and the reward status has
                // already been cleared.
                if (err == null) {
                    System.out.println("s1-----" + response);
                }
            }
        });
    }

    /**
     * Waits five seconds off the main thread, then starts a Snowball session on the main thread
     * and, for a first install, prepares the reward shown later by sqSDKReportServerCode.
     */
    private class AtlasAysncTask extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference lets the activity be collected while the task sleeps.
         */
        private WeakReference<Activity> weakReference;

        public AtlasAysncTask(Activity activity) {

            this.weakReference = new WeakReference<Activity>(activity);

        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The delay is 5000 ms; an interruption is only printed and the task still
                // continues to onPostExecute.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            final Activity activity = weakReference.get();
            // If the activity is gone after the wait, no session is started.
            if (activity == null) {
                return;
            }
            SnowballSDK.getInstance(activity.getApplicationContext()).onStartSession(new SnowballSDK.OnServerResponseListener() {
                @Override
                public void onServerResponse(String err, String response) {
                    if (err != null) {
                        Log.e("com.dranomex.sdk", err);
                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException when either flag is missing; the
                            // catch below then skips the reward setup.
                            Boolean success = jsonObject.getBoolean("success");
                            //判断用户是否是首次安装
                            Boolean firstInstall = jsonObject.getBoolean("is_first_install");

                            System.out.println("------SnowballSDK----jsonObject:" + jsonObject + "---firstInstall:" + firstInstall);
                            // Rewards are processed only when the session succeeded and the
                            // install is the first one.
                            if (success && firstInstall) {
                                JSONArray arr = jsonObject.optJSONArray("rewards");
                                // optJSONArray returns null when "rewards" is absent: no reward then.
                                if (arr == null || arr.length() == 0) {
                                    return;
                                }
                                // Only the first reward key is requested; any further keys are
                                // ignored.
                                final String rewardKey = arr.optString(0);

                                ArrayList<String> rewardKeys = new ArrayList<>();
                                rewardKeys.add(rewardKey);
                                //请求该rewardKey对应的信息
                                System.out.println("------SnowballSDK----rewardKeys:" + rewardKeys);
                                SnowballSDK.getInstance(activity.getApplicationContext()).getRewardWithRewardKeys(rewardKeys, new SnowballSDK.OnServerResponseListener() {
                                    @Override
                                    public void onServerResponse(String err, String response) {
                                        if (err == null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                Boolean success = jsonObject.getBoolean("success");
                                                if (success) {
                                                    System.out.println("------SnowballSDK----jsonObject:" + jsonObject);
                                                    JSONArray jsonArr = jsonObject.optJSONArray("data");

                                                    // Only the first entry of "data" is checked; a
                                                    // missing array or entry leaves data null.
                                                    JSONObject data = jsonArr == null ? null : jsonArr.optJSONObject(0);

                                                    String returnedKey = data == null ? null : data.optString("key");
                                                    // The reward details are stored only when the first
                                                    // returned entry matches the requested key, and only
                                                    // the first acting item is used (none without its virtual item).
                                                    if (rewardKey.equalsIgnoreCase(returnedKey)) {
                                                        JSONArray acting_items = data.optJSONArray("acting_items");
                                                        //取第一个奖励项
                                                        JSONObject itemJSON = acting_items == null ? null : acting_items.optJSONObject(0);

                                                        JSONObject virtualItem = itemJSON == null ? null : itemJSON.optJSONObject("virtual_item");
                                                        if (virtualItem == null) {
                                                            return;
                                                        }

                                                        String virtualItemKey = virtualItem.optString("key");
                                                        String virtualItemName = virtualItem.optString("display_name"); //奖励名字
                                                        System.out.println("------virtualItemKey---:" + virtualItemKey);

                                                        String imgURL = data.optString("image");
                                                        System.out.println("------SnowballSDK----imgURL:" + imgURL);

                                                        NetworkUtils networkUtils = NetworkUtils.getInstance();

                                                        // The keys are saved before the download, so they
                                                        // stay even if it fails; the reward status then
                                                        // stays false and no dialog is shown.
                                                        ApplicationPrefUtils.setItemKey(activity, rewardKey);
                                                        ApplicationPrefUtils.setRewardKey(activity, virtualItemKey);
                                                        ApplicationPrefUtils.setRewardName(activity, virtualItemName);

                                                        // The image is downloaded into the cache directory,
                                                        // which is where sqSDKReportServerCode looks for
                                                        // rewards.png.
                                                        networkUtils.downloadFile(imgURL, activity.getCacheDir().getAbsolutePath(), new NetworkCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                //图片下载成功后，设置领奖状态为true
                                                                ApplicationPrefUtils.setRewardStatus(activity, true);
                                                                System.out.println("----result:" + result);
                                                            }

                                                            @Override
                                                            public void onFailure() {
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        }
    }
}
