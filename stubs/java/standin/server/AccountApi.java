// Part of the server stand-in (see StubServer): the publisher's passport, the account endpoints the
// SDK's BussinessCallsUtils calls. Accounts with a password (register, login), one guest account
// per device id, one account per Facebook user (the access token checked with the Facebook
// stand-in) and per Google account (the auth code checked with the Google sign-in stand-in).
// Every login gives the account a new token (GAME_TOKEN, the game's sign); auto-login takes the
// last one. Also the bind status of an account and the ad parameters upload (stored).
package standin.server;

import com.facebook.AccessToken;
import com.facebook.StandInFacebook;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi {

    public static final String PASSPORT_HOST = "mabpassportsdk.publisher.example";
    public static final String AD_PARAMS_HOST = "mtechboss.publisher.example";

    /** The user types as the SDK names them (UserType.toString()). */
    private static final String NORMAL = "NORMAL_TYPE";
    private static final String GUEST = "ANYNOMOUS_TYPE";
    private static final String FACEBOOK = "FACEBOOK_TYPE";
    private static final String GOOGLE = "GOOGLE_TYPE";

    private static final class Account {
        final String userId;
        final String loginAccount;
        final String type;
        /** MD5 of the password as the SDK sends it; null for accounts without one */
        final String passwordMd5;
        String token;
        long tokenTime;
        String bindingUser;

        Account(String userId, String loginAccount, String type, String passwordMd5) {
            this.userId = userId;
            this.loginAccount = loginAccount;
            this.type = type;
            this.passwordMd5 = passwordMd5;
        }
    }

    /** login account name -> account */
    private static final Map<String, Account> byName = new LinkedHashMap<String, Account>();
    /** device id, Facebook id or Google account (prefixed with the type) -> account */
    private static final Map<String, Account> byOuterId = new HashMap<String, Account>();
    /** the live token of each account -> account */
    private static final Map<String, Account> byToken = new HashMap<String, Account>();
    private static final List<Map<String, String>> adParamsUploads = new ArrayList<Map<String, String>>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int userCount;

    private AccountApi() {
    }

    public static void register(StubServer server) {
        server.route(PASSPORT_HOST, "/register", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return register(request.params());
            }
        });
        server.route(PASSPORT_HOST, "/login", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                Map<String, String> p = request.params();
                // the auto-login sends the token of the last login instead of a password
                return isEmpty(p.get("loginPwd")) && !isEmpty(p.get("token")) ? autoLogin(p) : passwordLogin(p);
            }
        });
        server.route(PASSPORT_HOST, "/direct_login", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return guestLogin(request.params());
            }
        });
        server.route(PASSPORT_HOST, "/facebook", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return facebookLogin(request.params());
            }
        });
        server.route(PASSPORT_HOST, "/google", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return googleLogin(request.params());
            }
        });
        server.route(PASSPORT_HOST, "/check_bind", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return bindStatus(request.params());
            }
        });
        server.route(AD_PARAMS_HOST, "/index.php", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return uploadAdParams(request);
            }
        });
        server.setting("bind", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 2) {
                    return "usage: server bind <loginAccount> <bindingUser>";
                }
                return bind(args[0], args[1]) ? args[0] + " bound to " + args[1] : "no account " + args[0];
            }
        });
    }

    /** The user id of the account whose live token this is (the sign the game got), null for any other. */
    public static synchronized String userIdForToken(String token) {
        Account account = token == null ? null : byToken.get(token);
        return account == null ? null : account.userId;
    }

    /** Whether this user id with this login account name has logged in (holds a live token). */
    public static synchronized boolean isLoggedIn(String userId, String loginAccount) {
        Account account = loginAccount == null ? null : byName.get(loginAccount);
        return account != null && account.userId.equals(userId) && account.token != null;
    }

    /** Marks an account as bound to another user (what the upgrade page does); false when unknown. */
    public static synchronized boolean bind(String loginAccount, String bindingUser) {
        Account account = byName.get(loginAccount);
        if (account == null) {
            return false;
        }
        account.bindingUser = bindingUser;
        return true;
    }

    /** The ad parameters uploads received, oldest first. */
    public static synchronized List<Map<String, String>> adParamsUploads() {
        return new ArrayList<Map<String, String>>(adParamsUploads);
    }

    private static synchronized Response register(Map<String, String> p) {
        String name = p.get("loginAccount");
        String pwd = p.get("loginPwd");
        if (isEmpty(name) || isEmpty(pwd)) {
            return Response.envelope(0, "account and password are required", null);
        }
        if (byName.containsKey(name)) {
            return Response.envelope(0, "the account " + name + " is already taken", null);
        }
        return loggedIn(newAccount(name, NORMAL, pwd), "registered");
    }

    private static synchronized Response passwordLogin(Map<String, String> p) {
        String name = p.get("loginAccount");
        Account account = isEmpty(name) ? null : byName.get(name);
        if (account == null || account.passwordMd5 == null) {
            return Response.envelope(0, "no account " + name, null);
        }
        if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(p.get("loginPwd")))) {
            return Response.envelope(0, "wrong password", null);
        }
        return loggedIn(account, "logged in");
    }

    private static synchronized Response autoLogin(Map<String, String> p) {
        Account account = byToken.get(p.get("token"));
        if (account == null) {
            return Response.envelope(0, "the login has expired, please log in again", null);
        }
        return Response.envelope(1, "logged in", profile(account));
    }

    private static synchronized Response guestLogin(Map<String, String> p) {
        String device = p.get("androidid");
        if (isEmpty(device)) {
            return Response.envelope(0, "no device id", null);
        }
        return outerLogin(GUEST, device);
    }

    private static synchronized Response facebookLogin(Map<String, String> p) {
        String fbId = AccessToken.userIdForToken(p.get("accessToken"));
        if (fbId == null) {
            return Response.envelope(0, "invalid Facebook access token", null);
        }
        StandInFacebook.Person person = StandInFacebook.person(fbId);
        String businessToken = p.get("businessToken");
        if (!isEmpty(businessToken) && (person == null || !person.businessToken().equals(businessToken))) {
            return Response.envelope(0, "the business token is not this user's", null);
        }
        return outerLogin(FACEBOOK, fbId);
    }

    private static synchronized Response googleLogin(Map<String, String> p) {
        String googleAccount = GoogleSignIn.accountForServerAuthCode(p.get("code"));
        if (googleAccount == null) {
            return Response.envelope(0, "invalid Google auth code", null);
        }
        return outerLogin(GOOGLE, googleAccount);
    }

    /** The one account of a device, Facebook user or Google account, made at its first login. */
    private static Response outerLogin(String type, String outerId) {
        Account account = byOuterId.get(type + ":" + outerId);
        if (account == null) {
            account = newAccount(null, type, null);
            byOuterId.put(type + ":" + outerId, account);
        }
        return loggedIn(account, "logged in");
    }

    private static synchronized Response bindStatus(Map<String, String> p) {
        Account account = byToken.get(p.get("token"));
        if (account == null || !account.userId.equals(p.get("userId"))) {
            return Response.envelope(0, "not logged in", null);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("IS_BINDING", account.bindingUser == null ? 0 : 1);
            data.put("BINDING_USER", account.bindingUser == null ? "" : account.bindingUser);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Response.envelope(1, "ok", data);
    }

    private static synchronized Response uploadAdParams(Request request) {
        Map<String, String> p = request.params();
        if (!"gameParams-checkParams".equals(p.get("c")) || !"receiveParams".equals(p.get("a"))) {
            return Response.status(404, "unknown action");
        }
        adParamsUploads.add(p);
        return Response.envelope(1, "received " + p.size() + " parameters", null);
    }

    /** A new account; one without a name is named after its type and user id. */
    private static Account newAccount(String name, String type, String passwordMd5) {
        String userId = String.valueOf(10000001 + userCount++);
        if (name == null) {
            name = (GUEST.equals(type) ? "guest" : FACEBOOK.equals(type) ? "fb" : "gg") + userId;
        }
        Account account = new Account(userId, name, type, passwordMd5);
        byName.put(name, account);
        return account;
    }

    /** Gives the account a new token (the old one stops working) and answers with its profile. */
    private static Response loggedIn(Account account, String msg) {
        if (account.token != null) {
            byToken.remove(account.token);
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        account.token = token.toString();
        account.tokenTime = System.currentTimeMillis() / 1000;
        byToken.put(account.token, account);
        return Response.envelope(1, msg, profile(account));
    }

    /** What the SDK's UserInformation.updateUserProfile reads, and GAME_TOKEN. */
    private static JSONObject profile(Account account) {
        JSONObject data = new JSONObject();
        try {
            data.put("LOGIN_ACCOUNT", account.loginAccount);
            data.put("USER_ID", account.userId);
            data.put("USER_TYPE", account.type);
            data.put("GAME_TOKEN", account.token);
            data.put("TIMESTAMP", String.valueOf(account.tokenTime));
            data.put("IS_BINDING", account.bindingUser == null ? 0 : 1);
            data.put("BINDING_USER", account.bindingUser == null ? "" : account.bindingUser);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
