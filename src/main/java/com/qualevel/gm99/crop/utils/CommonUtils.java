/*
 * Static helpers for toasts, MD5 hex digests, the clock, build and locale values, and manifest
 * meta-data; none of them keeps state.
 */
package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Locale;

public class CommonUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getMd5EncryptionStr(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into the text "null", so a null input is hashed as those
            // four characters instead of failing.
            byte[] digest = md.digest(String.valueOf(str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned before formatting, so -1 prints as
                // "ff" and not as a sign-extended value. Any exception makes the method return "".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The current time in milliseconds, as text. */
    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device model. */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        // For example, "en" for an English default locale.
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDevicePlate() {
        return "android";
    }

    /** A string from the manifest's application meta-data, or null when there is none. */
    public static String getChannel(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null || ai.metaData.get(key) == null) {
                return null;
            }
            // Values that are not strings are converted with String.valueOf, e.g. an integer 123
            // gives "123".
            return String.valueOf(ai.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
