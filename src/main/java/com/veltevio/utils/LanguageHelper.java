package com.veltevio.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Texts in the game's current language, read through the engine's current activity.
 */
public class LanguageHelper {

	public static String getString(int resId) {
		// Needs the engine's activity to exist; no context is passed in.
		return Cocos2dxActivity.getContext().getString(resId);
	}
}
