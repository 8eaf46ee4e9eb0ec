// Stand-in for the publisher's social center server (social-api.example), as FacebookSocialActivity
// calls it: server time, a role's social data, share content, gift red point, fans-page like,
// invites, invite awards, share states and rewards, and gifts between the role and its Facebook
// friends in the game. It also serves the Facebook stand-in's profile pictures. State is kept per
// role (server id + role id) in memory; every answer is {result, msg, data} computed from it.
package standin.server;

import com.facebook.AccessToken;
import com.facebook.StandInFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class SocialCenterApi {

    public static final String HOST = "social-api.example";
    /** Gifts a role may send, and receive, in one day. */
    public static final int SEND_LIMIT = 10;
    public static final int RECEIVE_LIMIT = 10;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The invite awards: id, name, reward, accepted invites needed, type (1 item, 2 CD key). */
    private static final Award[] AWARDS = {
            new Award(1, "Welcome pack", "Gold x500", 1, 1),
            new Award(2, "Friendship chest", "Gems x50", 3, 1),
            new Award(3, "Gift code", "One CD key", 5, 2),
            new Award(4, "Legend mount", "Mount x1", 10, 1),
    };

    private static final Map<String, Role> ROLES = new HashMap<String, Role>();
    /** How far the social server's clock is ahead of real time (the `socialday` setting). */
    private static long clockOffsetMs;
    /** Whether the gift event runs (the `socialgift` setting). */
    private static boolean giftEvent = true;

    private SocialCenterApi() {
    }

    private static final class Award {
        final int id;
        final String name;
        final String reward;
        final int target;
        final int type;

        Award(int id, String name, String reward, int target, int type) {
            this.id = id;
            this.name = name;
            this.reward = reward;
            this.target = target;
            this.type = type;
        }
    }

    /** What the server keeps for one role. */
    private static final class Role {
        final Set<String> accepted = new LinkedHashSet<String>();
        final Set<String> requestIds = new HashSet<String>();
        final Set<Integer> awardsTaken = new HashSet<Integer>();
        final List<JSONObject> records = new ArrayList<JSONObject>();
        final Map<Long, Set<String>> sentTo = new HashMap<Long, Set<String>>();
        final Map<Long, Set<String>> receivedFrom = new HashMap<Long, Set<String>>();
        int shareFacebook;
        int shareLine;
        boolean liked;

        Set<String> sentOn(long day) {
            if (!sentTo.containsKey(day)) {
                sentTo.put(day, new HashSet<String>());
            }
            return sentTo.get(day);
        }

        Set<String> receivedOn(long day) {
            if (!receivedFrom.containsKey(day)) {
                receivedFrom.put(day, new HashSet<String>());
            }
            return receivedFrom.get(day);
        }
    }

    private interface Endpoint {
        Response answer(Map<String, String> p, Role role, String fbid) throws JSONException;
    }

    public static void register(StubServer server) {
        server.route(HOST, "/common/time", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.envelope(1, "ok", new JSONObject().put("timestamp", now() / 1000));
            }
        });
        route(server, "/social/basic", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return basic(p, role);
            }
        });
        route(server, "/social/share_content", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return shareContent(p);
            }
        });
        route(server, "/social/initstatus", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return Response.envelope(1, "ok", new JSONObject()
                        .put("can_receive", giftEvent ? receivable(role, inGameFriends(fbid)).size() : 0)
                        .put("exist_function", giftEvent ? 1 : 0));
            }
        });
        route(server, "/social/like", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                role.liked = true;
                return Response.envelope(1, "ok", new JSONObject().put("liked", 1));
            }
        });
        route(server, "/social/invite", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return invite(p, role);
            }
        });
        route(server, "/social/reward_list", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return rewardList(role);
            }
        });
        route(server, "/social/reward", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return reward(p, role);
            }
        });
        route(server, "/social/reward_record", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return Response.envelope(1, "ok", new JSONObject().put("record_list", new JSONArray(role.records)));
            }
        });
        route(server, "/social/share", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return share(p, role, fbid);
            }
        });
        route(server, "/social/getfriendlist", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return friendList(p, role, fbid);
            }
        });
        route(server, "/social/sendgift", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return gifts(p, role, fbid, true);
            }
        });
        route(server, "/social/receivegift", new Endpoint() {
            @Override
            public Response answer(Map<String, String> p, Role role, String fbid) throws JSONException {
                return gifts(p, role, fbid, false);
            }
        });
        server.route(StandInFacebook.PICTURE_HOST, StandInFacebook.PICTURE_PATH, new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                StandInFacebook.Person person = StandInFacebook.person(request.params().get("asid"));
                if (person == null) {
                    return Response.status(404, "no such user");
                }
                return Response.bytes("image/png", picture(person.id.hashCode()));
            }
        });
        server.setting("socialday", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                int days = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                synchronized (SocialCenterApi.class) {
                    clockOffsetMs += days * DAY_MS;
                }
                return "social server day is now " + date(now()).substring(0, 10);
            }
        });
        server.setting("socialgift", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                synchronized (SocialCenterApi.class) {
                    giftEvent = args.length == 0 || !"off".equals(args[0]);
                }
                return "gift event " + (giftEvent ? "on" : "off");
            }
        });
    }

    /** Every social endpoint answers only a role whose Facebook sign-in checks out. */
    private static void route(StubServer server, String path, final Endpoint endpoint) {
        server.route(HOST, path, new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                Map<String, String> p = request.params();
                String fbid = p.get("fbid");
                if (fbid == null || !fbid.equals(AccessToken.userIdForToken(p.get("accessToken")))) {
                    return Response.envelope(0, "Please sign in with Facebook", null);
                }
                if (isEmpty(p.get("roleId"))) {
                    return Response.envelope(0, "No role given", null);
                }
                synchronized (SocialCenterApi.class) {
                    return endpoint.answer(p, role(p), fbid);
                }
            }
        });
    }

    private static Response basic(Map<String, String> p, Role role) throws JSONException {
        String roleName = p.get("roleName");
        return Response.envelope(1, "ok", new JSONObject()
                .put("notice_title", "How the social center works")
                .put("notice_message", "Invite Facebook friends: each friend who joins counts toward the awards ("
                        + awardTargets() + " friends). Send one gift a day to each friend in the game and receive"
                        + " theirs, up to " + SEND_LIMIT + " and " + RECEIVE_LIMIT + " a day. Share on Facebook or"
                        + " LINE once, then tap the button again for the share reward.")
                .put("fans_page", "https://www.facebook.com/game" + p.get("gameId"))
                .put("accept_num", role.accepted.size())
                .put("invite_title", roleName + " invites you")
                .put("invite_message", roleName + " is waiting for you on server " + p.get("serverId") + ". Join in!")
                .put("share_status_f", role.shareFacebook)
                .put("share_status_l", role.shareLine));
    }

    private static Response shareContent(Map<String, String> p) throws JSONException {
        String link = "https://" + HOST + "/join?game=" + p.get("gameId") + "&server=" + p.get("serverId")
                + "&role=" + p.get("roleId");
        String description = p.get("roleName") + " is playing on server " + p.get("serverId") + ". Come along!";
        return Response.envelope(1, "ok", new JSONObject()
                .put("FACEBOOK", new JSONObject()
                        .put("title", "Play with " + p.get("roleName"))
                        .put("link", link)
                        .put("thumb", "https://" + HOST + "/share/thumb.png")
                        .put("description", description))
                .put("LINE", new JSONObject()
                        .put("description", description)
                        .put("link", link)));
    }

    /** Each invited friend who is not yet in the game joins: they count as accepted, once each. */
    private static Response invite(Map<String, String> p, Role role) throws JSONException {
        String requestId = p.get("requestId");
        if (isEmpty(requestId) || !role.requestIds.add(requestId)) {
            return Response.envelope(0, "This invite was already reported", null);
        }
        int joined = 0;
        for (String id : split(p.get("invitees"))) {
            StandInFacebook.Person person = StandInFacebook.person(id);
            if (person != null && !person.inGame && role.accepted.add(id)) {
                joined++;
            }
        }
        return Response.envelope(1, joined + " friends joined",
                new JSONObject().put("accept_num", role.accepted.size()));
    }

    private static Response rewardList(Role role) throws JSONException {
        JSONArray list = new JSONArray();
        for (Award award : AWARDS) {
            list.put(new JSONObject()
                    .put("id", award.id)
                    .put("name", award.name)
                    .put("reward_text", award.reward)
                    .put("target_count", award.target)
                    .put("reward_state", role.awardsTaken.contains(award.id) ? 2
                            : role.accepted.size() >= award.target ? 1 : 0));
        }
        return Response.envelope(1, "ok", new JSONObject().put("reward_list", list));
    }

    private static Response reward(Map<String, String> p, Role role) throws JSONException {
        String type = p.get("rewardType");
        if ("FACEBOOK".equals(type) || "LINE".equals(type)) {
            int state = "FACEBOOK".equals(type) ? role.shareFacebook : role.shareLine;
            if (state == 0) {
                return Response.envelope(0, "Share first to get this reward", null);
            }
            if (state == 2) {
                return Response.envelope(0, "This reward was already taken", null);
            }
            if ("FACEBOOK".equals(type)) {
                role.shareFacebook = 2;
            } else {
                role.shareLine = 2;
            }
            record(role, type + " share reward", "Gold x200", "Share", 1, "Sent to mailbox");
            return Response.envelope(1, "Reward taken: Gold x200", new JSONObject().put("rewardType", type));
        }
        if ("INVITE".equals(type)) {
            Award award = null;
            for (Award a : AWARDS) {
                if (String.valueOf(a.id).equals(p.get("rewardId"))) {
                    award = a;
                }
            }
            if (award == null) {
                return Response.envelope(0, "No such award", null);
            }
            if (role.awardsTaken.contains(award.id)) {
                return Response.envelope(0, "This award was already taken", null);
            }
            if (role.accepted.size() < award.target) {
                return Response.envelope(0, "Invite " + (award.target - role.accepted.size())
                        + " more friends for this award", null);
            }
            role.awardsTaken.add(award.id);
            String state = award.type == 2 ? cdKey(p, award) : "Sent to mailbox";
            record(role, award.name, award.reward, "Invite", award.type, state);
            return Response.envelope(1, "Award taken: " + award.reward,
                    new JSONObject().put("rewardType", type).put("rewardId", award.id));
        }
        return Response.envelope(0, "Unknown reward type", null);
    }

    /** A share moves its channel to "reward to take"; a Facebook share needs the user's post id. */
    private static Response share(Map<String, String> p, Role role, String fbid) throws JSONException {
        String type = p.get("shareType");
        if ("FACEBOOK".equals(type)) {
            String postId = p.get("postId");
            if (postId == null || !postId.startsWith(fbid + "_")) {
                return Response.envelope(0, "No Facebook post of yours was given", null);
            }
            if (role.shareFacebook == 2) {
                return Response.envelope(0, "The share reward was already taken", null);
            }
            role.shareFacebook = 1;
        } else if ("LINE".equals(type)) {
            if (role.shareLine == 2) {
                return Response.envelope(0, "The share reward was already taken", null);
            }
            role.shareLine = 1;
        } else {
            return Response.envelope(0, "Unknown share type", null);
        }
        return Response.envelope(1, "Shared", new JSONObject().put("shareType", type));
    }

    /** Each friend in the game sends the role one gift a day; the role may send each friend one. */
    private static Response friendList(Map<String, String> p, Role role, String fbid) throws JSONException {
        Set<String> friends = inGameFriends(fbid);
        long today = day();
        JSONArray states = new JSONArray();
        int receivable = 0;
        int sendable = 0;
        for (String token : split(p.get("friendList"))) {
            boolean friend = friends.contains(token);
            boolean canReceive = friend && giftEvent && !role.receivedOn(today).contains(token);
            boolean canSend = friend && giftEvent && !role.sentOn(today).contains(token);
            receivable += canReceive ? 1 : 0;
            sendable += canSend ? 1 : 0;
            states.put(new JSONObject().put("SENDER", token)
                    .put("COLOR", canReceive && canSend ? 2 : canReceive ? 1 : canSend ? 3 : 0));
        }
        return Response.envelope(1, "ok", new JSONObject()
                .put("can_receive", Math.min(receivable, RECEIVE_LIMIT - role.receivedOn(today).size()))
                .put("can_send", Math.min(sendable, SEND_LIMIT - role.sentOn(today).size()))
                .put("data", states));
    }

    private static Response gifts(Map<String, String> p, Role role, String fbid, boolean send) throws JSONException {
        if (!giftEvent) {
            return Response.envelope(0, "The gift event is over", null);
        }
        Set<String> friends = inGameFriends(fbid);
        Set<String> done = send ? role.sentOn(day()) : role.receivedOn(day());
        int limit = send ? SEND_LIMIT : RECEIVE_LIMIT;
        int count = 0;
        for (String token : split(p.get("list"))) {
            if (friends.contains(token) && done.size() < limit && done.add(token)) {
                count++;
            }
        }
        if (count == 0) {
            return Response.envelope(0, send ? "No gift could be sent today" : "No gift to receive today", null);
        }
        return Response.envelope(1, (send ? "Gifts sent: " : "Gifts received: ") + count,
                new JSONObject().put(send ? "sent" : "received", count));
    }

    private static Set<String> receivable(Role role, Set<String> friends) {
        Set<String> waiting = new HashSet<String>(friends);
        waiting.removeAll(role.receivedOn(day()));
        return waiting;
    }

    private static Set<String> inGameFriends(String fbid) {
        Set<String> ids = new LinkedHashSet<String>();
        if (StandInFacebook.USER.id.equals(fbid)) {
            for (StandInFacebook.Person person : StandInFacebook.friends(true)) {
                ids.add(person.id);
            }
        }
        return ids;
    }

    private static void record(Role role, String name, String reward, String how, int type, String state)
            throws JSONException {
        role.records.add(new JSONObject()
                .put("date", date(now()))
                .put("name", name + " (" + reward + ")")
                .put("got_type", how)
                .put("award_type", type)
                .put("state_display", state));
    }

    private static String cdKey(Map<String, String> p, Award award) {
        String seed = p.get("gameId") + "/" + p.get("serverId") + "/" + p.get("roleId") + "/" + award.id;
        String hex = String.format(Locale.ROOT, "%08X", seed.hashCode()) + String.format(Locale.ROOT, "%04X",
                award.id * 4099 & 0xffff);
        return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12);
    }

    private static String awardTargets() {
        StringBuilder targets = new StringBuilder();
        for (Award award : AWARDS) {
            targets.append(targets.length() == 0 ? "" : ", ").append(award.target);
        }
        return targets.toString();
    }

    private static Role role(Map<String, String> p) {
        String key = p.get("serverId") + "/" + p.get("roleId");
        Role role = ROLES.get(key);
        if (role == null) {
            role = new Role();
            ROLES.put(key, role);
        }
        return role;
    }

    private static synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private static long day() {
        return now() / DAY_MS;
    }

    private static String date(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A 64x64 PNG: a filled circle in a colour of its own for each seed. */
    private static byte[] picture(int seed) throws IOException {
        int size = 64;
        int r = 60 + (seed & 0x7f);
        int g = 60 + ((seed >> 8) & 0x7f);
        int b = 60 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inside = (x - c) * (x - c) + (y - c) * (y - c) <= size * size / 4.0;
                raw.write(r);
                raw.write(g);
                raw.write(b);
                raw.write(inside ? 255 : 0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(new byte[]{8, 6, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
