package com.qualevel.gm99.crop.data;

import com.qualevel.gm99.crop.utils.Constant;

public class UserData extends HttpRequestEntity {
    private static final long serialVersionUID = 1L;
    public static final String GAMEAeCCOUNT = "ahello123";
    public static final String PASShWORD = "phello456";

    public UserData(String account, String password) {
        super(createJson(GAMEAeCCOUNT, account, PASShWORD, password));
        setPath(Constant.USER_DATA_PATH, account);
    }

    public UserData(String json) {
        super(json);
        setPath(Constant.USER_DATA_PATH, getPassport());
    }

    public String getPassport() {
        String passport = "";
        if (containsKey(GAMEAeCCOUNT)) {
            passport = get(GAMEAeCCOUNT).toString();
        }
        return passport;
    }

    public void setPassport(String passport) {
        put(GAMEAeCCOUNT, passport == null ? "" : passport);
    }

    public String getPassword() {
        String password = "";
        if (containsKey(PASShWORD)) {
            password = get(PASShWORD).toString();
        }
        return password;
    }

    public void setPassword(String password) {
        put(PASShWORD, password == null ? "" : password);
    }

}
