// Part of the server stand-in (see StubServer): the publisher's events server as the float button
// asks it. /sdk/execute answers the red-point states of the float menu's events page (ac_state) and
// social center (fb_state); both are operator settings (`server floatview <ac> <fb>`), 0 until set.
package standin.server;

import org.json.JSONObject;

public final class EventsApi {

    private static final String HOST = "eventsapi.publisher.example";

    private static int acState;
    private static int fbState;

    private EventsApi() {
    }

    public static void register(StubServer server) {
        server.route(HOST, "/sdk/execute", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return execute(request);
            }
        });
        server.setting("floatview", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 2) {
                    return "usage: server floatview <ac_state> <fb_state>";
                }
                setStates(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                return "float view red points: ac_state " + acState + ", fb_state " + fbState;
            }
        });
    }

    /** Sets the red-point states the next float-view request is told. */
    public static synchronized void setStates(int ac, int fb) {
        acState = ac;
        fbState = fb;
    }

    private static synchronized Response execute(Request request) throws Exception {
        String gameCode = request.params().get("gameCode");
        if (gameCode == null || gameCode.isEmpty()) {
            return Response.envelope(0, "gameCode is missing", null);
        }
        JSONObject data = new JSONObject();
        data.put("ac_state", acState);
        data.put("fb_state", fbState);
        return Response.envelope(1, "ok", data);
    }
}
