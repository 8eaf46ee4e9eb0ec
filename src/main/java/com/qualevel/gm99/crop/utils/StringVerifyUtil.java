package com.qualevel.gm99.crop.utils;

public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** The password and its confirmation must be the same. */
    public static boolean isPasswdLegal(String passwd, String confirm) {
        // A null password fails, and so does a null confirmation, since equals(null) is false. Two
        // empty strings pass.
        return passwd != null && passwd.equals(confirm);
    }
}
