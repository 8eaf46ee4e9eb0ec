/*
 * On application creation, logs a marker line and initializes the SnowballSDK singleton with the
 * given context.
 */
package com.qualevel.gm99.crop.framework;

import android.content.Context;

import com.dranomex.android_sdk.SnowballSDK;

public class AtlasApplicationImpl {

    public void onCreate(Context context) {
        System.out.println("---AtlasApplicationImpl-----onCreate:----");
        SnowballSDK.getInstance(context).init();

    }


}
