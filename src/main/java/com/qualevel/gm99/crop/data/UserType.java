package com.qualevel.gm99.crop.data;

/** How the user logged in. toString() is what is stored and sent to the game; toUserType reads it back. */
public enum UserType {
    NORMAL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE;

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null.
     */
    public static UserType toUserType(String type) {
        return valueOf(type);
    }
}
