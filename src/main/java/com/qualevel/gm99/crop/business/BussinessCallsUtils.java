package com.qualevel.gm99.crop.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qualevel.gm99.crop.data.HttpRequestEntity;
import com.qualevel.gm99.crop.data.RequestModel;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.data.UserType;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.Constant;
import com.qualevel.gm99.crop.utils.NetAsyncTask;
import com.qualevel.gm99.crop.utils.NetGetAsyncTask;
import com.qualevel.gm99.crop.utils.NetUtil;

import org.json.JSONObject;

/**
 * The SDK's requests to the publisher's servers. Each one sends the common device and app fields
 * of HttpRequestEntity plus its own parameters, as a form POST (NetAsyncTask) or as a GET query
 * (NetGetAsyncTask); the answer is {result, msg, data} and reaches the callback on the UI thread.
 * <p>
 * Requests (address: own parameters):
 * <ul>
 * <li>login by type, POST: NORMAL_TYPE {@code LOGINRELEASE_URL + LOGIN_URL}: type, loginAccount, loginPwd
 * (MD5 of the password); ANYNOMOUS_TYPE {@code + THIRDPART_URL}: type (the device is androidid);
 * FACEBOOK_TYPE {@code + FACEBOOK_URL}: type, accessToken, businessToken; GOOGLE_TYPE
 * {@code + GOOGLE_URL}: type, code</li>
 * <li>auto-login, POST {@code LOGINRELEASE_URL + LOGIN_URL}: type (saved), token (of the last login)</li>
 * <li>register, POST {@code LOGINRELEASE_URL + REGISTER_URL}: loginAccount, loginPwd (MD5), email</li>
 * <li>bind status, GET {@code LOGINRELEASE_URL + CHECK_BIND_URL}: userId, loginAccount, token</li>
 * <li>selected server, POST {@code GAME_URL + ENTERSERVER_URL}: userId, loginAccount, token, gameServerId</li>
 * <li>Snowball reward claim, POST {@link #SNOWBALL_REWARD_URL}: userId, loginAccount, token, gameCode and
 * the caller's serverId, roleId, itemKey, itemName</li>
 * <li>game version, GET {@link #VERSION_UPDATE_URL}: gameCode, packageVersion (the app's version code)</li>
 * <li>remote SDK config, GET {@link #REMOTE_CONFIG_URL}: gameCode</li>
 * <li>ad parameters, POST {@code UPLOAD_AD_PARAMS}: the caller's bundle</li>
 * <li>payment mode, GET {@code PAYRELEASE_URL + THIRDPAYMENT_URL}: userId, loginAccount, gameCode and the
 * caller's bundle (productId, serverId, role ...)</li>
 * </ul>
 * Login replies carry in data: LOGIN_ACCOUNT, USER_ID, USER_TYPE, GAME_TOKEN, TIMESTAMP, IS_BINDING,
 * BINDING_USER.
 */
public class BussinessCallsUtils {

    /**
     * Built from Constant.GAME_URL when the class loads.
     */
    public static final String SNOWBALL_REWARD_URL = Constant.GAME_URL + "snowball_reward";
    public static final String VERSION_UPDATE_URL = Constant.GAME_URL + "game_version";
    public static final String REMOTE_CONFIG_URL = Constant.GAME_URL + "sdk_config";

    /** Where the token of the last login is kept for the auto-login of a later start. */
    private static final String PREFIX_LAST_TOKEN = "LAST_GAME_TOKEN";

    /**
     * A new task for each request, since an AsyncTask can run only once.
     */
    private static void post(Context context, String url, HttpRequestEntity entity,
                             NetUtil.DataCallback<JSONObject> callback) {
        new NetAsyncTask(context, callback).execute(new RequestModel(url, context, entity));
    }

    private static void get(Context context, String url, HttpRequestEntity entity,
                            NetUtil.DataCallback<JSONObject> callback) {
        new NetGetAsyncTask(context, callback).execute(new RequestModel(url, context, entity));
    }

    /** The logged-in user's fields that user requests carry. */
    private static Bundle userBundle() {
        // Read when the request is built, so it carries the user of the current login.
        Bundle bundle = new Bundle();
        bundle.putString(HttpRequestEntity.USERID, UserInformation.getInstance().getUserId());
        bundle.putString(HttpRequestEntity.LOGINACCOUNT, UserInformation.getInstance().getLOGIN_ACCOUNT());
        bundle.putString(HttpRequestEntity.TOKEN, UserInformation.getInstance().getGameToken());
        return bundle;
    }

    /**
     * Keeps the token of a successful login for the next auto-login and, for an account with a
     * password while remember-me is on, adds it to the saved accounts; then passes the answer on.
     */
    private static NetUtil.DataCallback<JSONObject> keepLogin(final Context context,
            final String account, final String password, final NetUtil.DataCallback<JSONObject> callback) {
        return new NetUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                JSONObject data = paramObject.optJSONObject("data");
                // The token is kept only for result 1 with a data object. Otherwise the previous
                // token stays.
                if (paramObject.optInt("result") == 1 && data != null) {
                    // commit() writes the token before the answer is passed on.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(PREFIX_LAST_TOKEN, data.optString("GAME_TOKEN")).commit();
                    // account and password are null for guest, Facebook, Google and auto-login.
                    // Only password logins and registrations add a saved account, and only while
                    // remember-me is on.
                    if (account != null && password != null && ApplicationPrefUtils.getPREFIX_RECORD(context)) {
                        ApplicationPrefUtils.addAccountInfo(context, account, password);
                    }
                }
                // Every answer, successful or not, is passed on, so callback must not be null.
                callback.callbackSuccess(paramObject);
            }

            @Override
            public void callbackError(String paramString) {
                callback.callbackError(paramString);
            }
        };
    }

    /**
     * @param first  the account (NORMAL_TYPE), the Google auth code (GOOGLE_TYPE) or the Facebook
     *               access token (FACEBOOK_TYPE); unused for a guest
     * @param second the password (NORMAL_TYPE) or the Facebook business token
     */
    public static void doLoginAction(Activity activity, UserType userType, String first, String second,
                                     NetUtil.DataCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        // The type goes to the server as its toString() form.
        bundle.putString(HttpRequestEntity.TYPE, userType.toString());
        String url;
        // These stay null for every type but the password login, so keepLogin saves no account for
        // the others.
        String account = null;
        String password = null;
        switch (userType) {
            case ANYNOMOUS_TYPE:
                url = Constant.LOGINRELEASE_URL + Constant.THIRDPART_URL;
                break;
            case FACEBOOK_TYPE:
                url = Constant.LOGINRELEASE_URL + Constant.FACEBOOK_URL;
                bundle.putString(HttpRequestEntity.ACCESSTOKEN, first);
                bundle.putString(HttpRequestEntity.BUSINESSTOKEN, second);
                break;
            case GOOGLE_TYPE:
                url = Constant.LOGINRELEASE_URL + Constant.GOOGLE_URL;
                bundle.putString(HttpRequestEntity.AUTHCODE, first);
                break;
            // Covers NORMAL_TYPE and any other type. Only the MD5 of the password is sent.
            default:
                url = Constant.LOGINRELEASE_URL + Constant.LOGIN_URL;
                account = first;
                password = second;
                bundle.putString(HttpRequestEntity.LOGINACCOUNT, first);
                bundle.putString(HttpRequestEntity.LOGINPWD, CommonUtils.getMd5EncryptionStr(second));
                break;
        }
        post(activity, url, new HttpRequestEntity(bundle), keepLogin(activity, account, password, callback));
    }

    /** Logs in again with the token the last login gave. */
    public static void doAutoLoginAction(Activity activity, NetUtil.DataCallback<JSONObject> callback) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        Bundle bundle = new Bundle();
        // The type saved by the last login goes with its token.
        bundle.putString(HttpRequestEntity.TYPE, ApplicationPrefUtils.getUserType(activity, null).toString());
        // An empty token is sent when no login has been kept yet.
        bundle.putString(HttpRequestEntity.TOKEN, sp.getString(PREFIX_LAST_TOKEN, ""));
        // Nulls here mean auto-login never adds an account, yet a successful one still replaces
        // the saved token.
        post(activity, Constant.LOGINRELEASE_URL + Constant.LOGIN_URL, new HttpRequestEntity(bundle),
                keepLogin(activity, null, null, callback));
    }

    public static void doRegisterAction(Activity activity, String account, String password, String email,
                                        NetUtil.DataCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString(HttpRequestEntity.LOGINACCOUNT, account);
        // Only the MD5 of the password is sent, as in login.
        bundle.putString(HttpRequestEntity.LOGINPWD, CommonUtils.getMd5EncryptionStr(password));
        bundle.putString(HttpRequestEntity.EMAIL, email);
        // A successful registration is handled like a login: the token is kept, and the account
        // too when remember-me is on.
        post(activity, Constant.LOGINRELEASE_URL + Constant.REGISTER_URL, new HttpRequestEntity(bundle),
                keepLogin(activity, account, password, callback));
    }

    /** Reply data: IS_BINDING (0 = not bound), BINDING_USER. */
    public static void getUserBindStatus(Activity activity, NetUtil.DataCallback<JSONObject> callback) {
        get(activity, Constant.LOGINRELEASE_URL + Constant.CHECK_BIND_URL,
                new HttpRequestEntity(userBundle()), callback);
    }

    /** Remembers the server the player entered and reports it. */
    public static void doSendSelectSever(Activity activity, int serverCode) {
        // Saved before the request and kept whatever the answer is.
        ApplicationPrefUtils.setServerCode(activity, String.valueOf(serverCode));
        Bundle bundle = userBundle();
        bundle.putString(HttpRequestEntity.SERVERCODE, String.valueOf(serverCode));
        // No callback is passed; the answer is not used.
        post(activity, Constant.GAME_URL + Constant.ENTERSERVER_URL, new HttpRequestEntity(bundle), null);
    }

    /** Claims the first-install reward for a role; params: serverId, roleId, itemKey, itemName. */
    public static void requestSnowballReward(Activity activity, Bundle params,
                                             NetUtil.DataCallback<JSONObject> callback) {
        // The user fields and the game code go first. putAll then lets a caller key of the same
        // name replace them.
        Bundle bundle = userBundle();
        // The game code is read through AtlasGameSDK's reflected SDK config.
        bundle.putString(HttpRequestEntity.GAMECODE, AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        bundle.putAll(params);
        post(activity, SNOWBALL_REWARD_URL, new HttpRequestEntity(bundle), callback);
    }

    /** Reply data: UPDATE (1 = a newer version), DOWNLOAD_URL. */
    public static void getGameVersionUpdateStatus(Context context, NetUtil.DataCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString(HttpRequestEntity.GAMECODE, AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        // this check runs at init, before initCellPhoneInfo has read the version
        try {
            // The app's own version code as a decimal string. If the lookup fails, no version is
            // sent.
            bundle.putString(HttpRequestEntity.PACKAGEVERSION, String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        get(context, VERSION_UPDATE_URL, new HttpRequestEntity(bundle), callback);
    }

    /** Reply data: ZA_STATE (1 = ask for the privacy agreement). */
    public static void getRemoteSDKConfig(Context context, NetUtil.DataCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString(HttpRequestEntity.GAMECODE, AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        get(context, REMOTE_CONFIG_URL, new HttpRequestEntity(bundle), callback);
    }

    public static void uploadADParams(Activity activity, Bundle params, NetUtil.DataCallback<JSONObject> callback) {
        // Only the caller's bundle is sent, without the user fields.
        post(activity, Constant.UPLOAD_AD_PARAMS, new HttpRequestEntity(params), callback);
    }

    /** Reply result "1": let the player choose the payment mode. */
    public static void doGetThirdPaymentStatus(Activity activity, Bundle params,
                                               NetUtil.DataCallback<JSONObject> callback) {
        Bundle bundle = userBundle();
        bundle.putString(HttpRequestEntity.GAMECODE, AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        // Added last, so caller keys override the user fields and the game code.
        bundle.putAll(params);
        get(activity, Constant.PAYRELEASE_URL + Constant.THIRDPAYMENT_URL, new HttpRequestEntity(bundle), callback);
    }
}
