/*
 * Application entry point that hands startup to AtlasApplicationImpl, passing itself as the
 * context.
 */
package com.qualevel.gm99.crop.framework;

import android.app.Application;

public class AtlasApplication extends Application {

    AtlasApplicationImpl applicationImpl = new AtlasApplicationImpl();

    @Override
    public void onCreate() {
        super.onCreate();

        applicationImpl.onCreate(this);
    }


}
