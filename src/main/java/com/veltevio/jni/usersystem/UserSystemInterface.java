package com.veltevio.jni.usersystem;

import android.app.Activity;

/**
 * What the game calls on its user system: the host activity, init, login and account, the user
 * center, payment, platform extras and the game update.
 */
public interface UserSystemInterface {

	void setActivity(Activity activity);

	Activity getActivity();

	void initSDK();

	void setDebugMode(boolean debug);

	void login();

	void logout();

	void changeAccount();

	void switchAccount();

	boolean hasUserCenter();

	void openUserCenter();

	/**
	 * USPayType has no values, so any array returned is empty or holds only nulls.
	 */
	UserSystemConfig.USPayType[] getSupportPayType();

	void purchase(ProductInfo product, UserSystemConfig.USPayType payType);

	void extraAPI(int code, String args);

	void update(String url);
}
