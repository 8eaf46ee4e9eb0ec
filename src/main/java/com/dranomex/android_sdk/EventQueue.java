/*
 * Builds events as JSON text and appends them to a JSON array stored as text in the preferences.
 * generateEvent takes the clock from SystemInformation and every other field from the preferences,
 * where SystemInformation.collectSystemInfo writes the device fields. addEvent parses the stored
 * array, appends one event and writes the whole array back. The synchronized methods keep that
 * read-modify-write from interleaving on the single instance.
 */
package com.dranomex.android_sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events recorded since the last batch. They are kept in the preferences (event_list_key) as
 * JSON array text, so that the array text is the batch handed to EventsQueue.
 */
public class EventQueue {
    private static EventQueue eventQueue;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private SystemInformation systemInformation;

    private EventQueue(Context context, SystemInformation systemInformation) {
        this.sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
        this.systemInformation = systemInformation;
    }

    /**
     * Only the first call builds the instance; the context and SystemInformation passed to later
     * calls are ignored.
     */
    public static synchronized EventQueue getInstance(Context context, SystemInformation systemInformation) {
        if (eventQueue == null) {
            eventQueue = new EventQueue(context, systemInformation);
        }
        return eventQueue;
    }

    /**
     * Builds one event as JSON object text from what the preferences hold. The payload is JSON
     * object text or null.
     */
    public String generateEvent(String eventName, String payload) {
        // org.json removes a key when put gets null, so a field whose getter returns null is left
        // out of the event rather than written as null.
        JSONObject event = new JSONObject();
        try {
            event.put("event_name", eventName);
            event.put("time", systemInformation.getCurrentTime());
            event.put("app_key", sharedPreferencesHelper.getAppKey());
            event.put("session_time", sharedPreferencesHelper.getSessionTime());
            event.put("open_time", sharedPreferencesHelper.getOpenTime());
            event.put("install_date", sharedPreferencesHelper.getInstallDate());
            event.put("is_first_install", sharedPreferencesHelper.getIsFirstInstall());
            event.put("account_id", sharedPreferencesHelper.getUserId());
            event.put("device_id", sharedPreferencesHelper.getAndroidId());

            JSONObject device = new JSONObject();
            device.put("carrier", sharedPreferencesHelper.getCarrier());
            device.put("phone_model", sharedPreferencesHelper.getPhoneModel());
            device.put("phone_brand", sharedPreferencesHelper.getPhoneBrand());
            device.put("display", sharedPreferencesHelper.getDisplay());
            device.put("product", sharedPreferencesHelper.getProduct());
            device.put("simulator", sharedPreferencesHelper.getSimulator());
            device.put("language", sharedPreferencesHelper.getLanguage());
            device.put("country", sharedPreferencesHelper.getCountry());
            device.put("os_version", sharedPreferencesHelper.getOSVersion());
            device.put("os", sharedPreferencesHelper.getOS());
            device.put("app_version_name", sharedPreferencesHelper.getAppVersionName());
            device.put("app_version_code", sharedPreferencesHelper.getAppVersionCode());
            device.put("package", sharedPreferencesHelper.getPackage());
            device.put("sdk_version", sharedPreferencesHelper.getSDKVersion());
            event.put("device", device);

            // The payload is put last, so payload text that is not a JSON object loses only the
            // payload: the exception is caught and the event returns with every other field.
            if (payload != null) {
                event.put("payload", new JSONObject(payload));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event.toString();
    }

    /**
     * Reads, appends and writes back the whole array; being synchronized, two adds cannot both
     * read the old list and lose an event.
     */
    public synchronized void addEvent(String event) {
        JSONArray events = readEventList();
        try {
            events.put(new JSONObject(event));
        } catch (JSONException e) {
            e.printStackTrace();
            // Event text that is not a JSON object is dropped, and the stored list stays as it
            // was.
            return;
        }
        sharedPreferencesHelper.setEventList(events.toString());
    }

    public synchronized int getEventListSize() {
        return readEventList().length();
    }

    public synchronized void clearEventList() {
        // Stores an empty array, `[]`, rather than removing the key.
        sharedPreferencesHelper.setEventList(new JSONArray().toString());
    }

    private JSONArray readEventList() {
        String text = sharedPreferencesHelper.getEventList();
        // A missing or unparsable list reads as empty, so the next addEvent replaces corrupt text
        // with a one-event array.
        if (text == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
