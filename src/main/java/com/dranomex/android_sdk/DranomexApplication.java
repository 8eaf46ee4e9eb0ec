/*
 * Initializes the SDK singleton once, when the app process creates its Application.
 */
package com.dranomex.android_sdk;

import android.app.Application;

public class DranomexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SnowballSDK.getInstance(this).init();
    }
}
