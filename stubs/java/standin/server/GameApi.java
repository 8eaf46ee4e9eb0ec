// Part of the server stand-in (see StubServer): the publisher's game server as the SDK's
// BussinessCallsUtils and the game's UpdateManager reach it. The game version check (the
// operator's latest version against the version code the app sends), the remote SDK config (the
// privacy prompt flag), the server a user entered, the first-install reward claim (once per user
// and item) and the game package download.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GameApi {

    public static final String GAME_HOST = "mabpassportsdk.publisher.example";
    public static final String DOWNLOAD_URL = "https://download.publisher.example/jyqz/jyqz.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The latest game version code and where it is downloaded; 0 until the operator sets one. */
    private static int latestVersion;
    private static String downloadUrl = DOWNLOAD_URL;
    private static boolean privacyPrompt;
    /** user id -> the server they last entered */
    private static final Map<String, String> selectedServers = new HashMap<String, String>();
    /** "<user id> <item key>" of each reward claimed */
    private static final Set<String> claims = new HashSet<String>();

    private GameApi() {
    }

    public static void register(final StubServer server) {
        server.route(GAME_HOST, "/game_version", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws JSONException {
                return version(request.params());
            }
        });
        server.route(GAME_HOST, "/sdk_config", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws JSONException {
                synchronized (GameApi.class) {
                    return Response.envelope(1, "ok", new JSONObject().put("ZA_STATE", privacyPrompt ? 1 : 0));
                }
            }
        });
        server.route(GAME_HOST, "/add_server", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws JSONException {
                return enterServer(request.params());
            }
        });
        server.route(GAME_HOST, "/snowball_reward", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws JSONException {
                return claimReward(request.params());
            }
        });
        routeDownload(server, DOWNLOAD_URL);
        server.setting("version", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length < 1 || !args[0].matches("\\d+")) {
                    return "usage: server version <code> [url]";
                }
                String url = args.length > 1 ? args[1] : DOWNLOAD_URL;
                if (!routeDownload(server, url)) {
                    return "not an address: " + url;
                }
                synchronized (GameApi.class) {
                    latestVersion = Integer.parseInt(args[0]);
                    downloadUrl = url;
                }
                return "latest game version " + args[0] + " at " + url;
            }
        });
        server.setting("privacy", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 1 || !(args[0].equals("on") || args[0].equals("off"))) {
                    return "usage: server privacy on|off";
                }
                synchronized (GameApi.class) {
                    privacyPrompt = args[0].equals("on");
                }
                return "privacy prompt " + args[0];
            }
        });
    }

    /** Serves the game package at this address; false when it is no URL. */
    private static boolean routeDownload(StubServer server, String address) {
        final URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            return false;
        }
        server.route(url.getHost(), url.getPath(), new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                synchronized (GameApi.class) {
                    String content = "stand-in game package, version " + latestVersion + ", from " + url;
                    return Response.bytes(APK_TYPE, content.getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        return true;
    }

    private static synchronized Response version(Map<String, String> p) throws JSONException {
        String appVersion = p.get("packageVersion");
        if (appVersion == null || !appVersion.matches("\\d+")) {
            return Response.envelope(0, "no app version code (packageVersion) in the request", null);
        }
        boolean newer = latestVersion > Integer.parseInt(appVersion);
        return Response.envelope(1, "ok", new JSONObject()
                .put("UPDATE", newer ? 1 : 0)
                .put("DOWNLOAD_URL", newer ? downloadUrl : ""));
    }

    private static synchronized Response enterServer(Map<String, String> p) throws JSONException {
        String userId = AccountApi.userIdForToken(p.get("token"));
        if (userId == null) {
            return Response.envelope(0, "not logged in", null);
        }
        String server = p.get("gameServerId");
        if (server == null || server.isEmpty()) {
            return Response.envelope(0, "no gameServerId", null);
        }
        selectedServers.put(userId, server);
        return Response.envelope(1, "ok", new JSONObject().put("gameServerId", server));
    }

    private static synchronized Response claimReward(Map<String, String> p) throws JSONException {
        String userId = AccountApi.userIdForToken(p.get("token"));
        if (userId == null) {
            return Response.envelope(0, "not logged in", null);
        }
        String itemKey = p.get("itemKey");
        if (itemKey == null || itemKey.isEmpty()) {
            return Response.envelope(0, "no itemKey", null);
        }
        if (!claims.add(userId + " " + itemKey)) {
            return Response.envelope(0, "the reward " + itemKey + " was claimed already", null);
        }
        return Response.envelope(1, p.get("itemName") + " sent to role " + p.get("roleId") + " on server "
                + p.get("serverId"), new JSONObject().put("itemKey", itemKey).put("itemName", p.get("itemName")));
    }

    /** The server this user last entered, null when none. */
    public static synchronized String selectedServer(String userId) {
        return selectedServers.get(userId);
    }
}
