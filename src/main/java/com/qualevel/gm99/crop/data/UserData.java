/*
 * A request entity holding one account's login name and password under two fixed keys. Its path is
 * the user-data directory joined to the MD5 string of the account. One constructor builds it from
 * an account and password. The other rebuilds it from JSON text and reads the account back out for
 * the path.
 */
package com.qualevel.gm99.crop.data;

import com.qualevel.gm99.crop.utils.Constant;

public class UserData extends HttpRequestEntity {
    private static final long serialVersionUID = 1L;
    /**
     * These are key names inside the JSON, not credential values.
     */
    public static final String GAMEACCOUNT = "ahello123";
    public static final String PASSWORD = "phello456";

    public UserData(String account, String password) {
        super(createJson(GAMEACCOUNT, account, PASSWORD, password));
        // The path is derived from the raw account argument, not from the map.
        setPath(Constant.USER_DATA_PATH, account);
    }

    public UserData(String json) {
        super(json);
        // The path's file part is whatever getPassport finds, or "" when the JSON has no account
        // key.
        setPath(Constant.USER_DATA_PATH, getPassport());
    }

    public String getPassport() {
        String passport = "";
        if (containsKey(GAMEACCOUNT)) {
            // containsKey is checked first, so a missing key yields "" rather than a
            // NullPointerException from toString.
            passport = get(GAMEACCOUNT).toString();
        }
        return passport;
    }

    public void setPassport(String passport) {
        // A null argument is stored as "", so getPassport never returns null afterwards.
        put(GAMEACCOUNT, passport == null ? "" : passport);
    }

    public String getPassword() {
        String password = "";
        if (containsKey(PASSWORD)) {
            password = get(PASSWORD).toString();
        }
        return password;
    }

    public void setPassword(String password) {
        put(PASSWORD, password == null ? "" : password);
    }

}
