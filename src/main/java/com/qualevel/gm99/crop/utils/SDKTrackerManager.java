package com.qualevel.gm99.crop.utils;

import android.app.Activity;
import android.content.Context;

import com.qualevel.gm99.crop.data.UserInformation;

/**
 * Records the app's first start on this device: the first-start flag is true only for the start
 * that found no first-start time, and that time is kept.
 */
public class SDKTrackerManager {

	private final Activity activity;

	public SDKTrackerManager(Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		Context context = activity.getApplicationContext();
		// UserInformation.initCellPhoneInfo, which runs first, may have stored the time already
		// and then marks this start as the first.
		boolean firstStart = ApplicationPrefUtils.getFirstStartTime(context) == null
				|| UserInformation.getInstance().getFirstFlag() == 1;
		// The stored time is never overwritten, so it keeps the very first start.
		if (ApplicationPrefUtils.getFirstStartTime(context) == null) {
			ApplicationPrefUtils.setFirstStartTime(context, CommonUtils.getSystemTimeMillis());
		}
		// Written on every start, so the flag always describes the latest start.
		ApplicationPrefUtils.setFirstStartFlag(context, firstStart);
	}
}
