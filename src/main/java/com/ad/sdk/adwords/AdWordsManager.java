/*
 * Wraps AdWords conversion tracking using an app id and a first-open conversion label and value
 * fixed at construction. On activity creation it turns on automated usage reporting, records the
 * launching intent's data as referrer and reports the first-open conversion. On resume it records
 * the current intent's data again.
 */
package com.ad.sdk.adwords;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class AdWordsManager {
	private String mAppId = null;
	private String mFirstOpenLabel = null;
	private String mFirstOpenValue = null;
	
	public AdWordsManager(String appId, String firstOpenLabel, String firstOpenValue) {
		mAppId = appId;
		mFirstOpenLabel = firstOpenLabel;
		mFirstOpenValue = firstOpenValue;
	}
	
	public void onCreate(Activity activity, Intent intent) {
		AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(), mAppId);
		if (intent != null) {
			AdWordsConversionReporter.registerReferrer(activity.getApplicationContext(), intent.getData());
		}
		// The trailing false is passed as the library's repeatable flag.
		AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), mAppId, mFirstOpenLabel, mFirstOpenValue, false);
	}
	
	public void onResume(Activity activity) {
		AdWordsConversionReporter.registerReferrer(activity.getApplicationContext(), activity.getIntent().getData());
	}
}
