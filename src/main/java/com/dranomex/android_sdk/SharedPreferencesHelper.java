/*
 * Persists SDK state in one private preferences file through a process-wide singleton: device
 * details, app details, install and session timestamps, user and app keys, serialized event and
 * connection lists, and click and short-URL values. Each public setter and getter pair maps one
 * key constant to a private typed helper, so adding a field takes a key, a pair of accessors and
 * the matching typed helper. Writes are committed at once; reads fall back to null for strings,
 * false for booleans other than the first-install flag, and 0 for longs.
 */
package com.dranomex.android_sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public final static String BI_KEY_CARRIER = "carrier_key";
    public final static String BI_KEY_PHONE_MODEL = "phone_model_key";
    public final static String BI_KEY_ANDROID_ID = "android_id_key";
    public final static String BI_KEY_PHONE_BRAND = "phone_brand_key";
    public final static String BI_KEY_DISPLAY = "display_key";
    public final static String BI_KEY_PRODUCT = "product_key";
    public final static String BI_KEY_SIMULATOR = "simulator_key";
    public final static String BI_KEY_LANGUAGE = "language_key";
    public final static String BI_KEY_COUNTRY = "country_key";
    public final static String BI_KEY_OS_VERSION = "os_version_key";
    public final static String BI_KEY_OS = "os_key";
    public final static String BI_KEY_APP_VERSION_NAME = "app_version_name_key";
    public final static String BI_KEY_APP_VERSION_CODE = "app_version_code_key";
    public final static String BI_KEY_INSTALL_DATE = "install_date_key";
    public final static String BI_KEY_PACKAGE = "package_key";
    public final static String BI_KEY_SDK_VERSION = "sdk_version_key";
    public final static String BI_KEY_REFERRER = "referrer_key";
    public final static String BI_KEY_AD_ID = "ad_id_key";
    public final static String BI_KEY_FIRST_INSTALL = "first_install_key";
    public final static String BI_KEY_CURRENT_TIME = "current_time_key";
    public final static String BI_KEY_PREVIOUS_ACTIVITY = "previous_activity_key";
    public final static String BI_KEY_USER_ID = "user_id_key";
    public final static String BI_KEY_EVENT_LIST = "event_list_key";
    public final static String BI_KEY_CONNECTION_LIST = "connection_list_key";
    public final static String BI_KEY_OPEN_TIME = "open_time_key";
    public final static String BI_KEY_APP_KEY = "app_key_key";

    /**
     * These two keys follow a different naming pattern but share the same file, so each key string
     * must stay unique across both groups.
     */
    public final static String BI_KEY_SHORT_URL = "snowball_short_url";
    public final static String BI_KEY_CLICK_ID = "snowball_click_id";

    /**
     * Created lazily by getInstance and then reused; the private helpers below read through this
     * static reference, which is the same object as this once it exists.
     */
    private static SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * The editor is fetched once in the constructor and shared by every setter, so all writes go
     * through that one editor.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Changing this name points the helper at a different file, and values stored earlier would no
     * longer be read.
     */
    private static final String PREF_FILE = "pref_file";

    private SharedPreferencesHelper(Context context){
        sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first call's context is used to open the file; later calls return the existing
     * instance and ignore their argument.
     */
    public static SharedPreferencesHelper getInstance(Context context){
        if(sharedPreferencesHelper == null)
            sharedPreferencesHelper = new SharedPreferencesHelper(context);
        return sharedPreferencesHelper;
    }

    public void setCarrier(String value){
        setString(BI_KEY_CARRIER, value);
    }

    public String getCarrier(){
        return getString(BI_KEY_CARRIER);
    }

    public void setPhoneModel(String value){
        setString(BI_KEY_PHONE_MODEL, value);
    }

    public String getPhoneModel(){
        return getString(BI_KEY_PHONE_MODEL);
    }

    public void setAndroidId(String value){
        setString(BI_KEY_ANDROID_ID, value);
    }

    public String getAndroidId(){
        return  getString(BI_KEY_ANDROID_ID);
    }

    public void setPhoneBrand(String value){
        setString(BI_KEY_PHONE_BRAND, value);
    }

    public String getPhoneBrand(){
        return getString(BI_KEY_PHONE_BRAND);
    }

    public void setDisplay(String value){
        setString(BI_KEY_DISPLAY, value);
    }

    public String getDisplay(){
        return getString(BI_KEY_DISPLAY);
    }

    public void setProduct(String value){
        setString(BI_KEY_PRODUCT, value);
    }

    public String getProduct(){
        return getString(BI_KEY_PRODUCT);
    }

    public void setSimulator(boolean value){
        setBool(BI_KEY_SIMULATOR, value);
    }

    /**
     * Reads false when the flag was never stored.
     */
    public boolean getSimulator(){
        return getBool(BI_KEY_SIMULATOR);
    }

    public void setLanguage(String value){
        setString(BI_KEY_LANGUAGE, value);
    }

    public String getLanguage(){
        return getString(BI_KEY_LANGUAGE);
    }

    public void setCountry(String value){
        setString(BI_KEY_COUNTRY, value);
    }

    public String getCountry(){
        return getString(BI_KEY_COUNTRY);
    }

    public void setOSVersion(String value){
        setString(BI_KEY_OS_VERSION, value);
    }

    public String getOSVersion(){
        return getString(BI_KEY_OS_VERSION);
    }

    public void setOS(String value){
        setString(BI_KEY_OS, value);
    }

    public String getOS(){
        return getString(BI_KEY_OS);
    }

    public void setAppVersionName(String value){
        setString(BI_KEY_APP_VERSION_NAME, value);
    }

    public String getAppVersionName(){
        return getString(BI_KEY_APP_VERSION_NAME);
    }

    public void setAppVersionCode(String value){
        setString(BI_KEY_APP_VERSION_CODE, value);
    }

    public String getAppVersionCode(){
        return getString(BI_KEY_APP_VERSION_CODE);
    }

    /**
     * Longs such as this install date read as 0 when never stored, so 0 is what callers see for an
     * unset time.
     */
    public void setInstallDate(long value){
        setLong(BI_KEY_INSTALL_DATE, value);
    }

    public long getInstallDate(){
        return getLong(BI_KEY_INSTALL_DATE);
    }

    public void setPackage(String value){
        setString(BI_KEY_PACKAGE, value);
    }

    public String getPackage(){
        return getString(BI_KEY_PACKAGE);
    }

    public void setSDKVersion(String value){
        setString(BI_KEY_SDK_VERSION, value);
    }

    public String getSDKVersion(){
        return getString(BI_KEY_SDK_VERSION);
    }

    public void setReferrer(String value){
        setString(BI_KEY_REFERRER, value);
    }

    public String getReferrer(){
        return getString(BI_KEY_REFERRER);
    }

    public void setAdId(String value){
        setString(BI_KEY_AD_ID, value);
    }

    public String getAdId(){
        return getString(BI_KEY_AD_ID);
    }

    public void setIsFirstInstall(boolean value){
        setBool(BI_KEY_FIRST_INSTALL, value);
    }

    /**
     * Unlike the other booleans, this defaults to true, so a fresh install reads true until
     * setIsFirstInstall(false) is stored.
     */
    public boolean getIsFirstInstall(){
        return getBool(BI_KEY_FIRST_INSTALL, true);
    }

    /**
     * Session time is kept under the current-time key; the getter returns 0 before the first set.
     */
    public void setSessionTime(long value){
        setLong(BI_KEY_CURRENT_TIME, value);
    }

    public long getSessionTime(){
        return getLong(BI_KEY_CURRENT_TIME);
    }

    public void setPreviousActivity(String value){
        setString(BI_KEY_PREVIOUS_ACTIVITY, value);
    }

    public String getPreviousActivity(){
        return getString(BI_KEY_PREVIOUS_ACTIVITY);
    }

    public void setUserId(String value){
        setString(BI_KEY_USER_ID, value);
    }

    public String getUserId(){
        return getString(BI_KEY_USER_ID);
    }

    /**
     * The event list is stored as one string, so callers serialize and parse it themselves; the
     * connection list below works the same way.
     */
    public void setEventList(String value){
        setString(BI_KEY_EVENT_LIST, value);
    }

    public String getEventList(){
        return getString(BI_KEY_EVENT_LIST);
    }

    public void setConnectionList(String value){
        setString(BI_KEY_CONNECTION_LIST, value);
    }

    public String getConnectionList(){
        return getString(BI_KEY_CONNECTION_LIST);
    }

    public void setOpenTime(long value){
        setLong(BI_KEY_OPEN_TIME, value);
    }

    public long getOpenTime(){
        return getLong(BI_KEY_OPEN_TIME);
    }

    public void setAppKey(String value){
        setString(BI_KEY_APP_KEY, value);
    }

    public String getAppKey(){
        return getString(BI_KEY_APP_KEY);
    }

    /**
     * commit() writes synchronously before returning, so the value is stored when the call ends;
     * its boolean result is not used.
     */
    private void setString(String key, String value){
        sharedPreferencesHelper.editor.putString(key, value).commit();
    }

    private void setBool(String key, boolean value){
        sharedPreferencesHelper.editor.putBoolean(key, value).commit();
    }

    private void setLong(String key, long value){
        sharedPreferencesHelper.editor.putLong(key, value).commit();
    }

    /**
     * Returns null for a missing key, so every string getter in this class can return null.
     */
    private String getString(String key){
        return sharedPreferencesHelper.sharedPreferences.getString(key, null);
    }

    private boolean getBool(String key){
        return sharedPreferencesHelper.sharedPreferences.getBoolean(key, false);
    }

    /**
     * Used where a missing flag must not read as false, as with the first-install flag.
     */
    private boolean getBool(String key, boolean defaultValue){
        return sharedPreferencesHelper.sharedPreferences.getBoolean(key, defaultValue);
    }

    private long getLong(String key){
        return  sharedPreferencesHelper.sharedPreferences.getLong(key, 0);
    }


    /**
     * Click id and short URL use the two separately named keys declared near the top.
     */
    public void setClickId(String value){
        setString(BI_KEY_CLICK_ID, value);
    }

    public String getClickId(){
        return getString(BI_KEY_CLICK_ID);
    }

    public void setShortUrl(String value){
        setString(BI_KEY_SHORT_URL, value);
    }

    public String getShortUrl(){
        return getString(BI_KEY_SHORT_URL);
    }
}
