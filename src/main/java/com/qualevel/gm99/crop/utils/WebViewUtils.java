/*
 * Builds the address a web view loads for each kind of SDK web page. getParamsMap picks a per-type
 * builder that fills a fresh map of query parameters, each with a "url" entry naming the base
 * page. URLWrapperUtils merges that map into the caller's map. wrapperForwordRequestURL turns the
 * merged map into a forward address with a query string, and wrapperSessionRequestURL wraps that
 * address inside a login-redirect address signed with an MD5 token. The builders read the current
 * account from the UserInformation singleton and values from SDK configuration, and the signed
 * ones stamp the current time in milliseconds, so each call yields a new timestamp and signature.
 */
package com.qualevel.gm99.crop.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qualevel.gm99.crop.data.HttpRequestEntity;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewUtils {
    
    /** FAQ URL Param */
    private static final String FAQ = "FAQ";
    
    /** Customer Service URL Param */
    private static final String CONTACT = "contact";
    
    /** Customer Service URL Param */
    private static final String RESULTS = "results";
    
    /** Customer Service URL Param */
    private static final String SUBMIT = "submit";
    
    /**
     * Web Type
     */
    public enum WebType {
	// Create Submit Order
	SUBMIT,
	// Auto Online Chat
	AUTOCHAT,
	// Customer Service Contact WebSite
	CONTACT,
	// Getting back the password
	RETRIEVE,
	// Recharge
	RECHARGE,
	// Customer Fill Info
	CUSTOM,
	// User Center
	CENTER,
	// Online Chat
	CHAT,
	// Online Chat Vip
	CHATVIP,
	// Upgrade Account
	UPGRADE,
	// HelpCenter
	FAQ, ANNOUNCEMENT;
	
	/**
	 * valueOf matches only the exact, case-sensitive constant name; any failure, such as null
	 * input or an unknown name like "faq", returns null instead of throwing.
	 */
	public static WebType toWebType(String webType) {
	    try {
		return WebType.valueOf(webType);
	    } catch (Exception e) {
		return null;
	    }
	}
    }
    
    /**
     * Gets the Web URL parameter according to the URL type
     * 
     * @param webType
     * @return the parameters, or null for types without parameters
     */
    public static Map<String, String> getParamsMap(Activity activity, WebType webType) {
	// Switching on a null webType throws before any case is reached; SUBMIT, CUSTOM and
	// ANNOUNCEMENT have no case and fall to default, returning null.
	switch (webType) {
	case RECHARGE:
	    // Recharge
	    return getRechargeMap(activity);
	case AUTOCHAT:
	    // Auto Online Chat
	    return getAutoOnlineChatInfo();
	case CHAT:
	    // Online Chat
	    return getOnlineChatInfo(activity);
	case CHATVIP:
	    // Online VIP Chat
	    return getOnlineVipChatInfo(activity);
	// FAQ and CONTACT share the signed service builder and differ only in the includeName value
	// they send.
	case FAQ:
	    return getCSMap(FAQ);
	case CONTACT:
	    return getCSMap(CONTACT);
	case UPGRADE:
	    // Upgrade Account
	    return getUpgradeAccount(activity);
	case RETRIEVE:
	    return getRetrievePasswordInfo();
	case CENTER:
	    // User Center
	    return getCustomCenter(activity);
	default:
	    return null;
	}
    }
    
    /**
     * Session Request URL packaging<br>
     * Wraps the forward connection in a session login redirect.<br>
     * 
     * @param forwordURL
     *            : Forward the connection.<br>
     * @return the session URL, or null if encoding fails
     */
    private static String wrapperSessionRequestURL(String forwordURL) {
	StringBuilder sessionRedirectURL = new StringBuilder();
	String loginName = UserInformation.getInstance().getLOGIN_ACCOUNT();
	String time = CommonUtils.getSystemTimeMillis();
	String scretKey = AtlasGameSDK.reflectValueSDKConfigValue("PASSPORTKEY");
	// The token is the MD5 of login name, timestamp and configured PASSPORTKEY joined in that
	// order; the same token and time are sent both as top-level parameters and inside the forward
	// address, so both copies must come from this single computation.
	String token = CommonUtils.getMd5EncryptionStr(loginName + time + scretKey);
	HashMap<String, String> userInfo = new HashMap<String, String>();
	// loginName
	userInfo.put("loginName", Uri.encode(UserInformation.getInstance().getLOGIN_ACCOUNT()));
	// token
	userInfo.put("token", token);
	// timeStamp
	userInfo.put("timeStamp", time);
	
	String encodeRequestURL;
	try {
	    String version = "1";
	    // The version flag is "0" below Android 5.0 (API 21) and "1" otherwise, and travels inside
	    // the forward address.
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
		version = "0";
	    }
	    // The whole forward address, with its own "?" and "&" separators, is encoded as one value
	    // so it arrives intact as the single forward parameter.
	    encodeRequestURL = URLEncoder.encode(
		    forwordURL + "&mtimestamp=" + time + "&mtoken=" + token + "&version=" + version, "UTF-8");
	} catch (Exception e) {
	    // Any encoding exception makes the whole method return null, so callers get no URL at all.
	    return null;
	}
	
	userInfo.put("forward", encodeRequestURL);
	sessionRedirectURL.append("https://passport.gamesdk.example/login/dirLogin").append("?");
	// HashMap iteration order is unspecified, so the four parameters may appear in any order in
	// the result.
	for (Map.Entry<String, String> keyValue : userInfo.entrySet()) {
	    sessionRedirectURL.append(keyValue.getKey()).append("=").append(keyValue.getValue()).append("&");
	}
	// Removes the trailing "&" left by the loop, e.g. "...?token=t&timeStamp=1&" becomes
	// "...?token=t&timeStamp=1"; the map always holds four entries, so there is always one to
	// remove.
	sessionRedirectURL.delete(sessionRedirectURL.length() - 1, sessionRedirectURL.length());
	// Only the fixed base address is logged, not the full URL with its token.
	Log.d("getUserSession", "loadUrl:" + "https://passport.gamesdk.example/login/dirLogin");
	return sessionRedirectURL.toString();
    }
    
    /** Forwarding connection assembly */
    private static String wrapperForwordRequestURL(Map<String, String> params) {
	String url = "";
	String forwordURL;
	
	// A null or empty map produces a null forward address instead of a URL.
	if (null != params && !params.isEmpty()) {
	    // The map must hold a non-null "url" entry; it becomes the base and is then removed from
	    // the map so it is not repeated as a query parameter, which also changes the caller's map.
	    url = params.get("url");
	    if (url.isEmpty()) {
	    }
	    StringBuilder urlSb = new StringBuilder();
	    urlSb.append(url).append("?");
	    params.remove("url");
	    
	    for (Map.Entry<String, String> keyValue : params.entrySet()) {
		// Values are Uri-encoded but keys are not, e.g. {url: "u", a: "x y"} becomes "u?a=x%20y".
		urlSb.append(keyValue.getKey()).append("=").append(Uri.encode(keyValue.getValue())).append("&");
	    }
	    // Removes the trailing "&", or the "?" itself when "url" was the only entry: {url: "u"}
	    // gives "u?" and then "u".
	    urlSb.delete(urlSb.length() - 1, urlSb.length());
	    
	    forwordURL = urlSb.toString();
	} else {
	    forwordURL = null;
	}
	return forwordURL;
    }
    
    /**
     * Package URL
     * 
     * @param activity
     * @param params
     * @return
     */
    public static String URLWrapperUtils(Activity activity, WebType webType, Map<String, String> params) {
	// Get Web Static Params
	params.putAll(getParamsMap(activity, webType));
	// Assembly forwarding connection
	String forwardURL = wrapperForwordRequestURL(params);
	// Assembly session connection
	return wrapperSessionRequestURL(forwardURL);
    }
    
    /***
     * Online Chat
     * 
     * @param activity
     * @return
     */
    private static Map<String, String> getOnlineChatInfo(Activity activity) {
	// Plain chat sends a fixed serverId of "0" and domain "3"; sdkTokenData joins the app package
	// name with a fixed path.
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	String severCode = "0";
	String domain = "3";
	
	Map<String, String> params = new HashMap<String, String>();
	params.put("url", "https://chat.gamesdk.example/v2/");
	params.put("loginAccount", loginAccount);
	params.put("gameId", AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID"));
	params.put("serverId", severCode);
	params.put("domain", domain);
	// sdkToken sdkTokenData
	params.put("sdkToken", "android-app");
	params.put("sdkTokenData", AtlasGameSDK.PACKAGENAME + "/http/www.gamesdk.example/kfchat");
	return params;
    }
    
    /**
     * Same as plain chat but with domain "4" and no serverId entry.
     */
    private static Map<String, String> getOnlineVipChatInfo(Activity activity) {
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	String domain = "4";
	Map<String, String> params = new HashMap<String, String>();
	params.put("url", "https://chat.gamesdk.example/v2/");
	params.put("loginAccount", loginAccount);
	params.put("gameId", AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID"));
	params.put("domain", domain);
	params.put("sdkToken", "android-app");
	params.put("sdkTokenData", AtlasGameSDK.PACKAGENAME + "/http/www.gamesdk.example/kfchat");
	return params;
    }
    
    /***
     * Auto Online Chat
     * 
     * @return
     */
    private static Map<String, String> getAutoOnlineChatInfo() {
	// Auto chat sends neither serverId nor domain, and its sdkTokenData ends in a different path
	// segment from the two chat builders.
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	Map<String, String> params = new HashMap<String, String>();
	params.put("url", "https://chat.gamesdk.example/v2/");
	params.put("loginAccount", loginAccount);
	params.put("gameId", AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID"));
	// sdkToken sdkTokenData
	params.put("sdkToken", "android-app");
	params.put("sdkTokenData", AtlasGameSDK.PACKAGENAME + "/http/www.gamesdk.example/google");
	return params;
    }
    
    /***
     * User Center
     * 
     * @param activity
     * @return
     */
    private static Map<String, String> getCustomCenter(Activity activity) {
	Map<String, String> params = new HashMap<String, String>();
	String gameId = AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID");
	String userCenterURL = "https://passport.gamesdk.example/center/mobile";
	String serverId = ApplicationPrefUtils.getServerCode(activity);
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	// Account, game id and server code are packed into one value joined by "*", e.g.
	// "user1*1001*s5", instead of being sent as separate parameters.
	String paramsData = loginAccount + "*" + gameId + "*" + serverId;
	params.put("url", userCenterURL);
	params.put("params", paramsData);
	return params;
    }
    
    /** Upgrade Account */
    private static Map<String, String> getUpgradeAccount(Activity activity) {
	Map<String, String> params = new HashMap<String, String>();
	// Only the base "url" entry is set; no account or signature is added.
	params.put("url", "https://passport.gamesdk.example/bind/view?");
	return params;
    }
    
    /**
     * Getting back the password
     * 
     * @return
     */
    private static Map<String, String> getRetrievePasswordInfo() {
	Map<String, String> params = new HashMap<String, String>();
	// Sends fixed origin and redirectFlag values and no user data.
	params.put("url", "https://passport.gamesdk.example/center/m_forgot_pwd");
	params.put("origin", "sdk");
	params.put("redirectFlag", "0");
	return params;
    }
    
    /**
     * Customer Service Info
     * 
     * @param activity
     * @return
     */
    private static Map<String, String> getCSMap(Activity activity) {
	Map<String, String> params = new HashMap<String, String>();
	String serverId = ApplicationPrefUtils.getServerCode(activity);
	String gameid = AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID");
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	params.put("url", "https://msupport.gamesdk.example/SupportOrder/create");
	params.put("origin", "sdk");
	params.put("gameId", gameid);
	params.put("serverId", serverId);
	params.put("loginAccount", loginAccount);
	// sdkToken sdkTokenData
	params.put("sdkToken", "android-app");
	params.put("sdkTokenData", AtlasGameSDK.PACKAGENAME + "/http/www.gamesdk.example/kfchat");
	return params;
    }
    
    /***
     * Web Static Parameters
     * 
     * @param includeName
     * @return
     */
    private static Map<String, String> getCSMap(String includeName) {
	Map<String, String> params = new HashMap<String, String>();
	
	String ptCode = AtlasGameSDK.reflectValueSDKConfigValue("PTCODE");
	// The key is the MD5 of the PTCODE config value, and the sign is the MD5 of key, user id and
	// timestamp, or of key and timestamp alone when the user id is empty; e.g. key "k", user "42",
	// time "1000" signs "k421000".
	String key = CommonUtils.getMd5EncryptionStr(ptCode);
	String userId = UserInformation.getInstance().getUserId();
	String language = CommonUtils.getSystemLanguage();
	String country = CommonUtils.getSystemCountry();
	String gameCode = AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE");
	String timeStamp = CommonUtils.getSystemTimeMillis();
	String devicePlate = CommonUtils.getDevicePlate();
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	
	params.put("url", "https://mabpassportsdk.gamesdk.example/toService.do");
	params.put("includeName", includeName);
	
	String sign;
	// userId is sent only in the branch where it is also part of the sign, so the parameters
	// always match the form of sign used.
	if (TextUtils.isEmpty(userId)) {
	    sign = CommonUtils.getMd5EncryptionStr(key + timeStamp);
	} else {
	    sign = CommonUtils.getMd5EncryptionStr(key + userId + timeStamp);
	    params.put("userId", userId);
	}
	
	params.put("language", language);
	params.put("country", country);
	params.put("gameCode", gameCode);
	params.put("sign", sign);
	params.put("timeStamp", timeStamp);
	params.put("devicePlate", devicePlate);
	params.put("userName", loginAccount);
	return params;
    }
    
    /**
     * Recharge Info
     * 
     * @param activity
     * @return
     */
    private static Map<String, String> getRechargeMap(Activity activity) {
	Map<String, String> params = new HashMap<String, String>();
	// Role data comes from the "UpgradeAppBillingCache" preferences; a missing entry becomes an
	// empty string rather than null.
	SharedPreferences sp = activity.getSharedPreferences("UpgradeAppBillingCache", Activity.MODE_PRIVATE);
	
	String gameCode = AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE");
	String gameId = AtlasGameSDK.reflectValueSDKConfigValue("PRODUCTID");
	String serverCode = sp.getString("serverId", "");
	String roleId = sp.getString("roleId", "");
	String roleName = sp.getString("roleName", "");
	String roleLevel = sp.getString("roleLevel", "");
	String userId = UserInformation.getInstance().getUserId();
	String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
	String timeStamp = CommonUtils.getSystemTimeMillis();
	// The sign is the MD5 of gameCode, serverCode, userId and timeStamp, with serverCode taken
	// from these preferences and not from ApplicationPrefUtils.getServerCode.
	String sign = CommonUtils.getMd5EncryptionStr(gameCode + serverCode + userId + timeStamp);
	
	params.put("url", "https://mstore.gamesdk.example/mobile/");
	
	// Values are collected into a Bundle, wrapped in an HttpRequestEntity, and then copied out of
	// that entity's entries into the string map.
	Bundle bundle = new Bundle();
	bundle.putString("gameId", gameId);
	bundle.putString("gameCode", gameCode);
	bundle.putString("serverId", serverCode);
	bundle.putString("roleId", roleId);
	bundle.putString("roleName", roleName);
	bundle.putString("roleLevel", roleLevel);
	bundle.putString("loginAccount", loginAccount);
	bundle.putString("timeStamp", timeStamp);
	bundle.putString("sign", sign);
	
	HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
	for (Iterator<Map.Entry<String, Object>> it = httpRequestEntity.entrySet().iterator(); it.hasNext();) {
	    Map.Entry<String, Object> entry = it.next();
	    String key = entry.getKey();
	    Object value = entry.getValue();
	    // Null entry values are skipped; every other value is stored through toString.
	    if (null != value) {
		params.put(key, value.toString());
	    }
	}
	return params;
    }
}
