/*
 * Holds, for each ad tracker, whether it is on and the keys it needs; each setter overwrites its
 * tracker's whole group at once, and every getter returns false or null until its setter runs.
 */
package com.ad.sdk.config;

/**
 * Which ad trackers to start and their keys; every tracker is off until it is set.
 */
public class ADConfig {
	private boolean mAdWordsEnable = false;
	private String mAdWordsAppId = null;
	private String mAdWordsFirstOpenLabel = null;
	private String mAdWordsFirstOpenValue = null;

	private boolean mAppsFlyerEnable = false;
	private String mAppsFlyerDevKey = null;

	/**
	 * The keys are stored even when enable is false, so a non-null key does not mean the tracker
	 * is on.
	 */
	public void setAdWords(boolean enable, String appId, String firstOpenLabel, String firstOpenValue) {
		mAdWordsEnable = enable;
		mAdWordsAppId = appId;
		mAdWordsFirstOpenLabel = firstOpenLabel;
		mAdWordsFirstOpenValue = firstOpenValue;
	}

	public void setAppsFlyer(boolean enable, String devKey) {
		mAppsFlyerEnable = enable;
		mAppsFlyerDevKey = devKey;
	}

	public boolean isAdWordsEnable() {
		return mAdWordsEnable;
	}

	public String getAdWordsAppId() {
		return mAdWordsAppId;
	}

	public String getAdWordsFirstOpenLabel() {
		return mAdWordsFirstOpenLabel;
	}

	public String getAdWordsFirstOpenValue() {
		return mAdWordsFirstOpenValue;
	}

	public boolean isAppsFlyerEnable() {
		return mAppsFlyerEnable;
	}

	public String getAppsFlyerDevKey() {
		return mAppsFlyerDevKey;
	}
}
