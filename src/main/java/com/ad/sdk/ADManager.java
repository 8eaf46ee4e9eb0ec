/*
 * Holds one process-wide ad tracking coordinator. From a configuration it creates an AppsFlyer
 * manager and an AdWords manager, but only for the services that configuration enables, and then
 * forwards activity lifecycle calls to them. getInstance returns null until init runs and again
 * after clear. Each forwarding method checks the same enable flag that guarded construction, so a
 * disabled service's null manager is never touched.
 */
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;

import com.ad.sdk.adwords.AdWordsManager;
import com.ad.sdk.appsflyer.AppsFlyerManager;
import com.ad.sdk.config.ADConfig;

public class ADManager {
	private static ADManager sAdManager = null;
	
	private ADConfig mAdConfig = null;
	
	private AppsFlyerManager mAppsFlyerManager = null;
	private AdWordsManager mAdWordsManager = null;
	
	public static ADManager getInstance() {
		return sAdManager;
	}
	public static void clear() {
		sAdManager = null;
	}
	public static void init(ADConfig adConfig) {
		sAdManager = new ADManager(adConfig);
	}
	
	private ADManager(ADConfig adConfig) {
		mAdConfig = adConfig;
		if (mAdConfig.isAppsFlyerEnable()) {
			mAppsFlyerManager = new AppsFlyerManager(mAdConfig.getAppsFlyerDevKey());
		}
		if (mAdConfig.isAdWordsEnable()) {
			mAdWordsManager = new AdWordsManager(mAdConfig.getAdWordsAppId(), mAdConfig.getAdWordsFirstOpenLabel(), mAdConfig.getAdWordsFirstOpenValue());
		}
		sAdManager = this;
	}
	
	public void onCreate(Activity activity) {
		if (mAdConfig.isAppsFlyerEnable()) {
			mAppsFlyerManager.onCreate(activity);
		}
		if (mAdConfig.isAdWordsEnable()) {
			mAdWordsManager.onCreate(activity, activity.getIntent());
		}
	}
	public void onStart(Activity activity) {
	}
	public void onResume(Activity activity) {
		if (mAdConfig.isAdWordsEnable()) {
			mAdWordsManager.onResume(activity);
		}
	}
	public void onPause(Activity activity) {
	}
	public void onStop(Activity activity) {
	}
	public void onDestroy(Activity activity) {
	}
	/**
	 * Never consumes the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}
	public String getAppsFlyerUniqueId(Context context) {
		// Yields null when AppsFlyer is disabled, otherwise the id the AppsFlyer library reports
		// for this install.
		return mAdConfig.isAppsFlyerEnable() ? mAppsFlyerManager.getAppsFlyerUniqueId(context) : null;
	}
}
