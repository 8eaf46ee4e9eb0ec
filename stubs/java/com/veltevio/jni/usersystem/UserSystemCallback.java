// Stand-in for the game's native side (the Cocos2d-x game's C++ code reached through JNI): receives
// what the user system reports to the game, prints each call as a NATIVE line and keeps the calls
// so a test can read them.
package com.veltevio.jni.usersystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSystemCallback {

	private static final UserSystemCallback sInstance = new UserSystemCallback();

	/** Each call as "<action> <status> <text>", oldest first. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static UserSystemCallback getInstance() {
		return sInstance;
	}

	public void nativeCallback(UserSystemConfig.USAction action, UserSystemConfig.USStatusCode status, String text) {
		String line = action + " " + status + " " + text;
		calls.add(line);
		System.out.println("NATIVE " + line);
	}
}
