package com.dranomex.android_sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Reads what the SDK needs to know about the app and the device: the app key from the manifest,
 * the clock, the install date, and the device fields that events carry.
 */
public class SystemInformation {
    /** The manifest meta-data entry that holds the app's Snowball key. */
    public static final String META_APP_KEY = "snowball_app_key";
    public static final String OS = "Android";

    private Context context;

    public SystemInformation(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(META_APP_KEY);
            // Meta-data values come back typed (a numeric android:value is an Integer), so they
            // are turned into text: 12345 becomes "12345".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getCurrentTime() {
        // Milliseconds since the Unix epoch.
        return System.currentTimeMillis();
    }

    /**
     * The time the package was first installed, as the package manager knows it.
     */
    public long getInstallDate() {
        PackageInfo packageInfo = getPackageInfo();
        // Milliseconds since the epoch, or 0 when the package info cannot be read.
        return packageInfo == null ? 0 : packageInfo.firstInstallTime;
    }

    /**
     * Writes the device fields into the preferences, where events read them, then tells the
     * listener.
     */
    public void collectSystemInfo(SnowballSDK.OnDataCollectedListener onDataCollectedListener) {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        prefs.setCarrier(telephonyManager == null ? null : telephonyManager.getNetworkOperatorName());
        prefs.setPhoneModel(Build.MODEL);
        prefs.setPhoneBrand(Build.BRAND);
        prefs.setProduct(Build.PRODUCT);
        // Some devices and emulators report no ANDROID_ID; then an id made once for this install, kept in the
        // preferences, identifies the device.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // A stored fallback id is reused, so the id does not change between starts; a new UUID
            // is made only the first time.
            androidId = prefs.getAndroidId() != null ? prefs.getAndroidId() : UUID.randomUUID().toString();
        }
        prefs.setAndroidId(androidId);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width by height in pixels, for example "1080x1920".
        prefs.setDisplay(metrics.widthPixels + "x" + metrics.heightPixels);
        // A missing fingerprint, or one starting with "generic", is recorded as an emulator.
        prefs.setSimulator(Build.FINGERPRINT == null || Build.FINGERPRINT.startsWith("generic"));

        Locale locale = Locale.getDefault();
        prefs.setLanguage(locale.getLanguage());
        prefs.setCountry(locale.getCountry());
        prefs.setOSVersion(Build.VERSION.RELEASE);
        prefs.setOS(OS);
        // Stores the platform API level (for example "28"), not the Snowball SDK's version.
        prefs.setSDKVersion(String.valueOf(Build.VERSION.SDK_INT));

        prefs.setPackage(context.getPackageName());
        PackageInfo packageInfo = getPackageInfo();
        // When package info is unreadable, the version fields keep their previous stored values.
        if (packageInfo != null) {
            prefs.setAppVersionName(packageInfo.versionName);
            prefs.setAppVersionCode(String.valueOf(packageInfo.versionCode));
        }

        // Called synchronously on the caller's thread, after every field above has been written.
        onDataCollectedListener.onDataCollected();
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
