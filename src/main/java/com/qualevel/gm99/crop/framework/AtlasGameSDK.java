/*
 * Sets up the game SDK at startup from manifest meta-data and the static fields of SDKConfig, then
 * reports the app's identity and starts two remote checks. initialSDKConfiguration copies
 * meta-data into the shared metaData bundle. It picks the publish platform from a channel lookup
 * or from meta-data, and checks that required SDKConfig fields are present unless debug mode is
 * on. It stores the package name and platform in static fields. It then gives the InitCallback the
 * app's identifiers and sends two asynchronous requests: one may show an update dialog, the other
 * may turn on a stored ZA flag. SDKConfig values are read by field name through reflection.
 */
package com.qualevel.gm99.crop.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.qualevel.gamesdk.callback.InitCallback;
import com.qualevel.gamesdk.constant.StatusCode;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gm99.crop.business.BussinessCallsUtils;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.utils.StringVerifyUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

public class AtlasGameSDK {

    /**
     * Meta-data keys looked up in the cached metaData bundle.
     */
    public static final String PID_LABEL = "Atlas.Pid";
    public static final String PUBLISHPLATFORM_LABEL = "Atlas.PublishPlatform";
    public static final String DEBUGMODE_LABEL = "Atlas.DebugMode";

    public static String DEBUGMODE;
    public static String PUBLISHPLATFORM;
    public static String PACKAGENAME;
    public static final String LOGINCOLSE = "Atlas.LoginClose";

    /**
     * Static cache shared by all calls. It is filled from the manifest once and reused while it
     * holds any entry.
     */
    public static Bundle metaData = new Bundle();

    // The debug flag and the publish platform are read from the manifest meta-data, not from the arguments.
    static void initialSDKConfiguration(Context activity, String publishPlatform, InitCallback callback, boolean enable) {

        PACKAGENAME = activity.getPackageName();
        // If the app has no meta-data, the bundle stays empty, so the lookup is tried again on
        // every call.
        if (metaData.isEmpty()) {
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(PACKAGENAME, PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null && !ai.metaData.isEmpty()) {
                    metaData.putAll(ai.metaData);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // A missing key gives String.valueOf(null) = "null", and parseBoolean("null") is false. So
        // no flag means non-debug mode, and only text that parses as true, such as "true", turns
        // debug mode on.
        boolean debugMode = Boolean.parseBoolean(String.valueOf(metaData.get(DEBUGMODE_LABEL)));
        // If PTCODE is not declared, the lookup returns "" and the channel key becomes just
        // "channel".
        String ptcode = reflectValueSDKConfigValue("PTCODE").trim();
        String channelKey = ptcode + "channel";
        String channel = CommonUtils.getChannel(activity, channelKey);

        System.out.println("---------------------------publishPlatform:" + channel);
        // A null or empty channel falls back to the meta-data value. When that key is also absent,
        // the platform becomes the text "null".
        String platform = channel == null || channel.length() == 0
                ? String.valueOf(metaData.get(PUBLISHPLATFORM_LABEL)) : channel;
        String pid = String.valueOf(metaData.get(PID_LABEL));
        // In non-debug mode this may throw before the callback runs. In that case the caller gets
        // no result and neither network request is sent.
        configSDKValue(platform, debugMode);

        // The callback runs at once with SUCCESS, before either remote request finishes. Note that
        // ptCode here is the untrimmed PTCODE value.
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            data.put("bundle", PACKAGENAME);
            data.put("gid", reflectValueSDKConfigValue("PRODUCTID"));
            data.put("pid", pid);
            data.put("ptCode", reflectValueSDKConfigValue("PTCODE"));
            data.put("device", "android");
            callback.onResult(StatusCode.SUCCESS, data);

        }

        // The update prompt appears only when result is 1, data is present, UPDATE is 1 and
        // DOWNLOAD_URL is non-empty. Errors are ignored.
        BussinessCallsUtils.getGameVersionUpdateStatus(activity, new NetUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                System.out.println("--------getGameVersionUpdateStatus----------" + result);

                int resultCode = result.optInt("result");

                if (resultCode == 1) {

                    JSONObject jsonObject = result.optJSONObject("data");

                    if (jsonObject != null) {

                        final int needUpdate = jsonObject.optInt("UPDATE");

                        System.out.println("--------getGameVersionUpdateStatus-------needUpdate---:" + needUpdate);

                        final String URL = jsonObject.optString("DOWNLOAD_URL");

                        if (1 == needUpdate && StringVerifyUtil.isNotEmpty(URL)) {

                            // URL is final so the click listener can capture it.
                            final MaterialDialog mMaterialDialog = new MaterialDialog(activity)
                                    .setTitle("版本信息")
                                    .setMessage("發現新版本,請點擊更新!")
                                    .setPositiveButton("更新版本", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Uri uri = Uri.parse(URL);

                                            // Hands the download URL to whatever component handles
                                            // ACTION_VIEW for that URI.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                            activity.startActivity(intent);
                                        }
                                    });

                            mMaterialDialog.show();


                        }

                    }

                }

            }

            @Override
            public void callbackError(String exception) {

            }
        });

        // The ZA flag is only ever set to true here. A ZA_STATE other than 1, or a failed request,
        // leaves the stored value unchanged.
        BussinessCallsUtils.getRemoteSDKConfig(activity, new NetUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                System.out.println("--------getRemoteSDKConfig----------" + result);

                int resultCode = result.optInt("result");

                if (resultCode == 1) {

                    JSONObject jsonObject = result.optJSONObject("data");

                    if (jsonObject != null) {

                        final int zaState = jsonObject.optInt("ZA_STATE");

                        System.out.println("--------getRemoteSDKConfig-------zaState---:" + zaState);

                        if (zaState == 1) {

                            ApplicationPrefUtils.setZAStatus(activity, true);
                        }

                    }

                }

            }

            @Override
            public void callbackError(String exception) {

            }
        });


    }

    public static void getRemoteSDKConfig() {

    }

    /**
     * Reads a static field of SDKConfig by name. A missing or inaccessible field yields "", and a
     * null field value yields the text "null".
     */
    public static String reflectValueSDKConfigValue(String key) {
        String value = "";
        try {
            Field field = SDKConfig.class.getDeclaredField(key);
            Object object = field.get(null);
            value = String.valueOf(object);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Debug mode skips the required-field check, but the platform is stored either way.
     */
    private static void configSDKValue(String publishPlatform, boolean debugMode) {
        if (!debugMode) {
            checkSDKConfiguration();
        }
        PUBLISHPLATFORM = publishPlatform;
    }

    private static void checkSDKConfiguration() {
        // All six SDKConfig values must pass StringVerifyUtil's non-empty test. A field that is
        // not declared reads as "" and so fails.
        if (StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("PRODUCTID"))
                || StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("GAMECODE"))
                || StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("SECRETKEY"))
                || StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("ADWORDS_APP_ID"))
                || StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("ADWORDS_APP_INSTALL_LABEL"))
                || StringVerifyUtil.isEmpty(reflectValueSDKConfigValue("ADWORDS_PURCHASE_LABEL"))
                ) {
            throw new RuntimeException("请与我方运营确认SDK 参数配置文件是否齐全!(com.qualevel.gamesdk.crop.config.SDKConfig.java)");
        }
    }
}
