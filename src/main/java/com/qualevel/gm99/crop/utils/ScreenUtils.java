package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen sizes and unit conversion for the float button.
 */
public class ScreenUtils {

    /** Converts dp to whole pixels for the context's screen density. */
    public static int dpToPx(Context context, int dp) {
        // applyDimension gives a float and the cast truncates it: 3 dp at density 1.5 is 4.5,
        // which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The usable screen size in pixels, {width, height}, without system bars. */
    public static int[] getScreenSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The whole screen size in pixels, {width, height}, system bars included. */
    public static int[] getRealScreenSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The status bar height in pixels, 0 when the system does not define one. */
    public static int getStatusHeight(Context context) {
        // Looked up by name in the system's own resources, since the app has no id for it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
