package com.veltevio.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class ResourceUtils {

	public static int getStringId(Context context, String name) {
		// Gives 0 when the app has no string of that name.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
