// Stand-in for the Google AdWords conversion tracking SDK's AdWordsAutomatedUsageReporter: records
// each app id automated usage reporting is enabled for (a static list a test can read) and prints
// it as an ADWORDS line.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsAutomatedUsageReporter {

    /** The app ids reporting was enabled for, oldest first. */
    public static final List<String> enabledAppIds = Collections.synchronizedList(new ArrayList<String>());

    public static void enableAutomatedUsageReporting(Context context, String appId) {
        enabledAppIds.add(appId);
        System.out.println("ADWORDS enableAutomatedUsageReporting " + appId);
    }
}
