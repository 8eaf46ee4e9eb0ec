/*
 * Holds the parameters for one HTTP request as a map. Each constructor first fills it with device,
 * app and user fields read from the UserInformation singleton, plus fixed platform and channel
 * values. It then lays the caller's keys on top, so a caller key with the same name replaces the
 * default. toString serialises the map as a JSON object, getBytes returns that text's bytes, and
 * buildRequestEntityForSend flattens every value to a string for sending. setPath and getPath keep
 * a directory and file name for subclasses that build their input with createJson.
 */
package com.qualevel.gm99.crop.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestEntity extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Parameter key names used by callers and subclasses; TOKEN and PushToken share the same key
     * "token".
     */
    public static final String USERID = "userId";
    public static final String LOGINACCOUNT = "loginAccount";
    public static final String LOGINID = "loginId";
    public static final String LOGINNAME = "loginName";
    public static final String LOGINPWD = "loginPwd";
    public static final String TOKEN = "token";
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timeStamp";
    public static final String ORDERID = "orderId";
    public static final String GAMEPAY = "gamePay";
    public static final String SERVERID = "serverId";
    public static final String PRODUCTID = "productId";
    public static final String LOCALMONEY = "localMoney";
    public static final String CPORDERID = "cpOrderId";
    public static final String REMARK = "remark";
    public static final String ROLEID = "roleId";
    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";
    public static final String EMAIL = "email";
    public static final String REWARD_KEY = "itemKey";
    public static final String REWARD_NAME = "itemName";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String IP = "ip";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String CHANNELID = "channelId";
    public static final String GAMECODE = "gameCode";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String PACKAGENAME = "packageName";
    public static final String SDKVERSION = "sdkVersion";
    public static final String FBID = "fbid";
    public static final String GPID = "gpid";
    public static final String AUTHCODE = "code"; //授权码
    public static final String GAME_ID = "game_id";
    public static final String ROLE_ID = "role_id";
    public static final String SERVER_ID = "sid";
    public static final String DATASIGNATURE = "dataSignature";
    public static final String GAMEID = "gameId";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String ADVERTISER = "advertiser";
    public static final String PHONEMODEL = "phoneModel"; //设备型号
    public static final String ANDROIDID = "androidid"; //设备id
    public static final String IMEI = "imei";
    public static final String MAC = "mac";
    public static final String NETTYPE = "netType"; //网络类型
    public static final String APPS = "apps";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String LANGUAGE = "language"; //语言
    public static final String COUNTRY = "country"; //国家
    public static final String OSVERSION = "osVersion";
    public static final String SERVERCODE = "gameServerId";
    public static final String ACCESSTOKEN = "accessToken";
    /**
     * Set only through setPath; both stay null until it is called.
     */
    private String path;
    private String fileName;
    public static final String PARAMS = "params";
    public static final String DATA = "data";
    public static final String PLATFORM = "plat";
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String PushToken = "token";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String PTCODE = "ptCode";
    public static final String STONE = "stone";
    public static final String APPID = "appId";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String BUSINESSTOKEN = "businessToken";
    public static final String UEANDROIDID = "ueAndroidId";

    /**
     * Unlike the Bundle constructor, this one does not add packageName, gpid or mac.
     */
    public HttpRequestEntity(String jsonStr) {
        put("isFirst", UserInformation.getInstance().getFirstFlag());
        put("Isdblink", UserInformation.getInstance().getDPLinkFlag());
        put("deepLinkURL", UserInformation.getInstance().getDeepLinkURL());
        put(HttpRequestEntity.PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
        put(HttpRequestEntity.ADVERTISER, UserInformation.getInstance().getAdvertiser());
        put(HttpRequestEntity.PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
        put(HttpRequestEntity.PHONEMODEL, UserInformation.getInstance().getDeviceType());
        put(HttpRequestEntity.ANDROIDID, UserInformation.getInstance().getDeviceID());
        put(HttpRequestEntity.UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        put(HttpRequestEntity.IMEI, UserInformation.getInstance().getIMEI());
        put(HttpRequestEntity.NETTYPE, UserInformation.getInstance().getNetType());
        put(HttpRequestEntity.APPS, UserInformation.getInstance().getApps());
        put(HttpRequestEntity.THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put(HttpRequestEntity.CUSTOMUSERID, UserInformation.getInstance().getCustomUserId());
        put(HttpRequestEntity.LANGUAGE, CommonUtils.getSystemLanguage());
        put(HttpRequestEntity.COUNTRY, CommonUtils.getSystemCountry());
        put(HttpRequestEntity.OSVERSION, CommonUtils.getOSVersion());
        put(HttpRequestEntity.SDKVERSION, UserInformation.getInstance().getSdkVersion());
        put(HttpRequestEntity.PTCODE, AtlasGameSDK.reflectValueSDKConfigValue("PTCODE"));
        put(HttpRequestEntity.DEVICEPLATE, "android");
        put(HttpRequestEntity.CHANNELID, "googlePlay");
        // Malformed JSON is only printed, leaving the map with just the default fields.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray names = jsonObj.names();
            // names() returns null for an empty object such as "{}", so len falls back to 0 and
            // nothing is added.
            for (int i = 0, len = names == null ? 0 : names.length(); i < len; i++) {
                String key = names.get(i).toString();
                // opt keeps each value's JSON type, so numbers stay numbers and nested objects
                // stay JSONObject instances rather than strings.
                put(key, jsonObj.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values keep their Bundle types except for the empty case handled below; a null Bundle is not
     * checked.
     */
    public HttpRequestEntity(Bundle paramsBundle) {
        put("isFirst", UserInformation.getInstance().getFirstFlag());
        put("Isdblink", UserInformation.getInstance().getDPLinkFlag());
        put("deepLinkURL", UserInformation.getInstance().getDeepLinkURL());
        put(HttpRequestEntity.PACKAGENAME, UserInformation.getInstance().getPackageName());
        put(HttpRequestEntity.GPID, UserInformation.getInstance().getGpid());
        put(HttpRequestEntity.MAC, UserInformation.getInstance().getMAC());
        put(HttpRequestEntity.PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
        put(HttpRequestEntity.ADVERTISER, UserInformation.getInstance().getAdvertiser());
        put(HttpRequestEntity.PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
        put(HttpRequestEntity.PHONEMODEL, UserInformation.getInstance().getDeviceType());
        put(HttpRequestEntity.ANDROIDID, UserInformation.getInstance().getDeviceID());
        put(HttpRequestEntity.UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        put(HttpRequestEntity.IMEI, UserInformation.getInstance().getIMEI());
        put(HttpRequestEntity.NETTYPE, UserInformation.getInstance().getNetType());
        put(HttpRequestEntity.APPS, UserInformation.getInstance().getApps());
        put(HttpRequestEntity.THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put(HttpRequestEntity.CUSTOMUSERID, UserInformation.getInstance().getCustomUserId());
        put(HttpRequestEntity.LANGUAGE, CommonUtils.getSystemLanguage());
        put(HttpRequestEntity.COUNTRY, CommonUtils.getSystemCountry());
        put(HttpRequestEntity.OSVERSION, CommonUtils.getOSVersion());
        put(HttpRequestEntity.SDKVERSION, UserInformation.getInstance().getSdkVersion());
        put(HttpRequestEntity.PTCODE, AtlasGameSDK.reflectValueSDKConfigValue("PTCODE"));
        put(HttpRequestEntity.DEVICEPLATE, "android");
        put(HttpRequestEntity.CHANNELID, "googlePlay");
        Set<String> keys = paramsBundle.keySet();
        for (String key : keys) {
            Object value = paramsBundle.get(key);
            // A null extra, or one whose text is empty, is stored as "". For example, a null value
            // becomes "" rather than null, so buildRequestEntityForSend sends "" instead of the
            // text "null".
            if (value == null || String.valueOf(value).isEmpty()) {
                value = "";
            }
            put(key, value);
        }
    }

    /**
     * The directory and file name are combined only when getPath is called.
     */
    public void setPath(String _path, String _fileName) {
        path = _path;
        fileName = _fileName;
    }

    /**
     * Builds a JSON object from alternating key, value arguments. For example, createJson("a", 1,
     * "b", 2) gives {"a":1,"b":2}. Keys pass through String.valueOf. putOpt skips a pair whose
     * value is null, so that key is left out. An odd number of arguments gives "{}" with none of
     * them used.
     */
    protected static String createJson(Object... keyvalues) {
        int len = keyvalues.length;
        String save = "";
        JSONObject jsonObj = new JSONObject();
        if (len % 2 == 0) {
            try {
                // Here j is the pair count; pair i reads its key at index 2i and its value at
                // index 2i+1, e.g. len 4 gives j 2 and indices 0,1 then 2,3.
                for (int i = 0, j = len / 2; i < j; i += 1) {
                    jsonObj.putOpt(String.valueOf(keyvalues[i * 2]), keyvalues[i * 2 + 1]);
                }
            } catch (JSONException e) {
                // If one value is rejected, the pairs added before it are kept and the rest are
                // skipped.
                e.printStackTrace();
            }
            save = jsonObj.toString();
        } else {
            save = jsonObj.toString();
        }
        return save;
    }

    @Override
    public String toString() {
        String json;
        if (isEmpty()) {
            json = "{}";
        } else {
            JSONObject jsonObj = new JSONObject();
            Iterator<Entry<String, Object>> iter = entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, Object> entry = iter.next();
                String key = entry.getKey();
                Object val = entry.getValue();
                try {
                    jsonObj.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = jsonObj.toString();
        }
        return json;
    }

    public byte[] getBytes() {
        String json = toString();
        // String.getBytes() encodes with the platform default charset.
        return !TextUtils.isEmpty(json) ? json.getBytes() : null;
    }

    /**
     * The directory is joined directly to the MD5 string of fileName, with no separator inserted
     * between them.
     */
    public String getPath() {
        return path + CommonUtils.getMd5EncryptionStr(fileName);
    }

    /**
     * Every value becomes String.valueOf(val), so a null value turns into the text "null" and a
     * nested JSONObject into its JSON text.
     */
    public Map<String, String> buildRequestEntityForSend() {
        Map<String, String> sendMap = new HashMap<String, String>();
        for (Entry<String, Object> entry : entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            sendMap.put(key, String.valueOf(val));
        }
        return sendMap;
    }

}
