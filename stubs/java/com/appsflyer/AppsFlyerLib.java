// Stand-in for the AppsFlyer Android SDK's AppsFlyerLib: records what it is told (tracking start,
// customer user id, deep-link requests, in-app events), prints each as an APPSFLYER line and gives
// an install id made once per install and kept in preferences.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final String PREFS = "appsflyer-data";
    private static final String KEY_UID = "AF_INSTALLATION";

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    /** Everything it was told, one line each, oldest first. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public String devKey;
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    private void record(String line) {
        calls.add(line);
        System.out.println("APPSFLYER " + line);
    }

    /**
     * Only records the call; the AppsFlyer SDK also starts sending launch data to its servers.
     */
    public void startTracking(Application application, String key) {
        devKey = key;
        record("startTracking " + key);
    }

    public void sendDeepLinkData(Activity activity) {
        record("sendDeepLinkData " + activity.getIntent().getData());
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        record("setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }
}
