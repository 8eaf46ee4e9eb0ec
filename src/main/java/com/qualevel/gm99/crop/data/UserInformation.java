/*
 * Keeps one process-wide record of the login session and of device and app details.
 * updateUserProfile fills the session from a login reply's data object and initUserInformation
 * clears it. initCellPhoneInfo gathers the device fields from the package manager, system services
 * and ApplicationPrefUtils, and writes several identifiers back to preferences so later starts
 * reuse them. The getters return the stored values. Only getInstance is synchronized; the fields
 * themselves have no lock.
 */
package com.qualevel.gm99.crop.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.CommonUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The login session (account, user id, type, token and its time, bind state) and the device and app
 * fields every request carries (see HttpRequestEntity).
 */
public class UserInformation {
    /**
     * A fixed value returned by getSdkVersion; it is not read from the build.
     */
    private static final String SDK_VERSION = "1.0";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static UserInformation instance;

    // session
    private String LOGIN_ACCOUNT;
    private String userId;
    private UserType userType;
    private String gameToken;
    private String timeStamp;
    private boolean loginStatus;
    private boolean bind;
    private String BINDING_USER;

    // device and app
    private int firstFlag;
    private int dpLinkFlag;
    /**
     * Starts as "" rather than null, so getDeepLinkURL returns "" until setDeepLinkURL is called.
     */
    private String deepLinkURL = "";
    private String versionCode;
    private String advertiser;
    private String publishPlatform;
    private String deviceType;
    private String deviceID;
    private String ueDeviceID;
    private String IMEI;
    private String netType;
    private String apps;
    /**
     * Neither thirdPlatform nor customUserId has a setter in this class, so both stay "" here.
     */
    private String thirdPlatform = "";
    private String customUserId = "";
    private String packageName;
    private String gpid;
    private String MAC;

    private UserInformation() {
    }

    /**
     * Synchronized so that two threads calling at first use get the same instance.
     */
    public static synchronized UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    /** Reads the logged-in user from the data object of a login reply. */
    public void updateUserProfile(JSONObject data) {
        // optString yields "" for a missing key, so absent fields become "" rather than null.
        // loginStatus is not set here; setLoginStatus does that.
        LOGIN_ACCOUNT = data.optString("LOGIN_ACCOUNT");
        userId = data.optString("USER_ID");
        // Defaults to NORMAL_TYPE when USER_TYPE is absent. A value that names no UserType
        // constant makes valueOf throw IllegalArgumentException, and the fields after this line
        // are then left unchanged.
        userType = UserType.toUserType(data.optString("USER_TYPE", UserType.NORMAL_TYPE.toString()));
        gameToken = data.optString("GAME_TOKEN");
        timeStamp = data.optString("TIMESTAMP");
        // Any nonzero IS_BINDING counts as bound, e.g. 1 or 2; a missing key reads as 0, which
        // gives false.
        bind = data.optInt("IS_BINDING") != 0;
        BINDING_USER = data.optString("BINDING_USER");
    }

    /** Logout: forgets the session. */
    public void initUserInformation() {
        // Resets only the session fields; the device fields, the deep link and its flag keep their
        // values.
        LOGIN_ACCOUNT = null;
        userId = null;
        userType = null;
        gameToken = null;
        timeStamp = null;
        loginStatus = false;
        bind = false;
        BINDING_USER = null;
    }

    /** Fills the device and app fields from the device and the saved preferences. */
    public void initCellPhoneInfo(Activity activity) {
        // Uses the application context, so nothing gathered here keeps a reference to the
        // activity.
        Context context = activity.getApplicationContext();
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The integer version code is stored as text, e.g. 42 becomes "42". It is "" when the
            // package cannot be found.
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }

        // the platform the SDK was configured with, else the one saved at an earlier start
        if (AtlasGameSDK.PUBLISHPLATFORM != null) {
            // A configured platform wins and is saved, so a later start without one falls back to
            // this saved value.
            publishPlatform = AtlasGameSDK.PUBLISHPLATFORM;
            ApplicationPrefUtils.setPublishPlatform(context, publishPlatform);
        } else {
            publishPlatform = ApplicationPrefUtils.getPublishPlatform(context);
        }

        // the apps installed by the user
        StringBuilder sb = new StringBuilder();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : installed) {
            // Keeps only packages without FLAG_SYSTEM, joined by commas in the order the package
            // manager returns them, e.g. "a.b,c.d"; the result is "" when there are none.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(ai.packageName);
            }
        }
        apps = sb.toString();

        // first start of the app on this device
        if (ApplicationPrefUtils.getFirstStartTime(context) == null) {
            // A missing saved start time marks the first start: the current time is saved and
            // firstFlag becomes 1. On later starts the flag keeps its current value, which is 0
            // unless setFirstRunFlag changed it.
            ApplicationPrefUtils.setFirstStartTime(context, CommonUtils.getSystemTimeMillis());
            firstFlag = 1;
        }

        deviceType = CommonUtils.getDeviceType();
        ApplicationPrefUtils.setDeviceType(context, deviceType);

        // A saved id wins. Otherwise ANDROID_ID is used, and if that is null a random UUID is
        // used. The chosen id is then saved, so the same one comes back on every later start.
        deviceID = ApplicationPrefUtils.getAndroidId(context);
        if (deviceID == null) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceID == null) {
                deviceID = UUID.randomUUID().toString();
            }
            ApplicationPrefUtils.setAndroidId(context, deviceID);
        }
        // The MD5 hex digest of deviceID, saved alongside it.
        ueDeviceID = CommonUtils.getMd5EncryptionStr(deviceID);
        ApplicationPrefUtils.setUEAndroidId(context, ueDeviceID);

        IMEI = ApplicationPrefUtils.getDeviceIMEI(context);
        // IMEI falls back to "" when the service is missing, the id is null or permission is
        // denied. Only a real id is saved, so a later call tries again.
        if (IMEI == null) {
            IMEI = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null) {
                    IMEI = tm.getDeviceId();
                    ApplicationPrefUtils.setDeviceIMEI(context, IMEI);
                }
            } catch (SecurityException e) {
                // no permission to read the phone state
            }
        }

        netType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // The type name of the active network; netType stays "" when no network is active
                // or there is no connectivity service.
                netType = info.getTypeName();
            }
        }

        // Stays "" when there is no Wi-Fi service, no connection info, no address or no
        // permission.
        MAC = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                MAC = wifiInfo.getMacAddress();
            }
        } catch (SecurityException e) {
            // no permission to read the Wi-Fi state
        }

        gpid = ApplicationPrefUtils.getGoogleAdveriseId(context);
        // advertiser and gpid hold the same saved advertising id.
        advertiser = gpid;
    }

    public String getLOGIN_ACCOUNT() {
        return LOGIN_ACCOUNT;
    }

    public void setLOGIN_ACCOUNT(String LOGIN_ACCOUNT) {
        this.LOGIN_ACCOUNT = LOGIN_ACCOUNT;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    /** The token of the current login ("" or null when logged out). */
    public String getGameToken() {
        return gameToken;
    }

    /** When the token was issued. */
    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setBINDING_USER(String BINDING_USER) {
        this.BINDING_USER = BINDING_USER;
    }

    public void setDeeplinkType(int deeplinkType) {
        this.dpLinkFlag = deeplinkType;
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstFlag = firstRunFlag;
    }

    /** A deep link the app was opened with; it goes with the next requests until a login. */
    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        // The flag is set to 1 together with the URL; setDeeplinkType can change it afterwards.
        this.dpLinkFlag = 1;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public int getDPLinkFlag() {
        return dpLinkFlag;
    }

    public String getDeepLinkURL() {
        return deepLinkURL;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPublishPlatform() {
        return publishPlatform;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getUeDeviceID() {
        return ueDeviceID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getNetType() {
        return netType;
    }

    public String getApps() {
        return apps;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGpid() {
        return gpid;
    }

    public String getMAC() {
        return MAC;
    }
}
