/*
 * Starts AppsFlyer tracking with a dev key and ties it to a device id. onCreate starts tracking,
 * builds an id with DeviceUUIDFactory, logs it, sends deep link data and sets that id as the
 * customer user id. getAppsFlyerUniqueId returns the library's own id for this install.
 */
package com.ad.sdk.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ad.sdk.util.DeviceUUIDFactory;
import com.appsflyer.AppsFlyerLib;

public class AppsFlyerManager {
	private static final String TAG = "AppsFlyerManager";
	
	private String mDevKey;
	
	public AppsFlyerManager(String devKey) {
		mDevKey =devKey;
	}
	
	public void onCreate(Activity activity) {
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), mDevKey);
		DeviceUUIDFactory factory = new DeviceUUIDFactory(activity);
		String uniqueId=factory.getDeviceUUID().toString();
		Log.i(TAG, uniqueId);
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		AppsFlyerLib.getInstance().setCustomerUserId(uniqueId);
	}
	
	public String getAppsFlyerUniqueId(Context context) {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
	}
}
