package com.qualevel.gm99.crop.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK code needs no R class.
 */
public class ResourceMan {

    /**
     * Gives 0 when the package has no resource of that name and type. The lookup goes by name at
     * run time, so a renamed resource shows up only then.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /** The id of a view. */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }
}
