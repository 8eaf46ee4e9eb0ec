// Stand-in for the Facebook Android SDK's AccessToken: the token LoginManager issues for the
// stand-in user, its granted permissions and expiry, and the current token of the app.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessToken {

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final Map<String, AccessToken> ISSUED = new ConcurrentHashMap<String, AccessToken>();
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    private AccessToken(String userId, Set<String> permissions) {
        this.token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expires = new Date(System.currentTimeMillis() + LIFETIME_MS);
    }

    /** Issues a new token for the user and makes it the current one. */
    static AccessToken issue(String userId, Set<String> permissions) {
        AccessToken accessToken = new AccessToken(userId, permissions);
        ISSUED.put(accessToken.token, accessToken);
        current = accessToken;
        return accessToken;
    }

    static void clearCurrent() {
        current = null;
    }

    /**
     * Held only in memory here; the Facebook SDK also keeps the current token in preferences
     * across restarts.
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    String getUserId() {
        return userId;
    }

    boolean isValid() {
        return ISSUED.get(token) == this && expires.after(new Date());
    }

    /**
     * The platform's check of a token a server was given: the id of the user it was issued to
     * while it has not expired, null for any other string.
     */
    public static String userIdForToken(String token) {
        AccessToken accessToken = token == null ? null : ISSUED.get(token);
        return accessToken != null && accessToken.isValid() ? accessToken.userId : null;
    }
}
