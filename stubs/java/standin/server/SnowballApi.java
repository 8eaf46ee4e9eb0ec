// Stand-in for the Snowball server (api.rewardlinks.example, links on go.rewardlinks.example): sessions,
// event batches, deep links, rewards and locked rewards, kept in memory and computed from what the app sent
// and from the operator's reward definitions (`server reward ...`).
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class SnowballApi {

    static final String HOST = "api.rewardlinks.example";
    static final String LINK_HOST = "go.rewardlinks.example";
    private static final String IMAGE_PATH = "/images/reward.png";

    private static StubServer server;
    /** Rewards as the operator defined them, by key. */
    private static final Map<String, Reward> rewards = new LinkedHashMap<>();
    /** Devices by app key and device id. */
    private static final Map<String, Device> devices = new HashMap<>();
    /** Deep links by code; the code is also the click id a click on the link hands the app. */
    private static final Map<String, Link> links = new LinkedHashMap<>();
    private static final List<Locked> locked = new ArrayList<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static boolean eventStoreDown;

    private SnowballApi() {
    }

    private static final class Reward {
        String key, type, itemKey, itemName;
    }

    private static final class Device {
        int sessions;
        List<String> firstInstallRewards = new ArrayList<>();
    }

    private static final class Link {
        String appKey, code, shortUrl;
        List<String> rewardKeys = new ArrayList<>();
    }

    private static final class Locked {
        int id;
        String appKey, owner, rewardKey, accountId, deviceId;
        boolean claimed;
    }

    public static void register(StubServer s) {
        server = s;
        s.route(HOST, "/api/app/session/start", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return startSession(request);
            }
        });
        s.route(HOST, "/api/app/session/start_simple", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return startSession(request);
            }
        });
        s.route(HOST, "/api/app/event/save", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return saveEvents(request);
            }
        });
        s.route(HOST, "/api/app/deeplink/create", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return createDeepLink(request);
            }
        });
        s.route(HOST, "/api/app/reward/get", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return getRewards(request);
            }
        });
        s.route(HOST, "/api/app/reward/request", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return requestReward(request, false);
            }
        });
        s.route(HOST, "/api/app/reward/request_and_claim", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return requestReward(request, true);
            }
        });
        s.route(HOST, "/api/app/locked_reward/get", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return getLocked(request);
            }
        });
        s.route(HOST, "/api/app/locked_reward/claim", new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return claimLocked(request);
            }
        });
        s.route(HOST, IMAGE_PATH, new StubServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String key = request.params().get("key");
                synchronized (SnowballApi.class) {
                    if (key == null || !rewards.containsKey(key)) {
                        return Response.status(404, "no reward " + key);
                    }
                }
                return Response.bytes("image/png", png(48, 48, 0x404040 | (key.hashCode() & 0xbfbfbf)));
            }
        });
        s.setting("reward", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length < 4) {
                    return "usage: server reward <key> <type> <itemKey> <itemName...>";
                }
                String name = join(Arrays.copyOfRange(args, 3, args.length));
                defineReward(args[0], args[1], args[2], name);
                return "reward " + args[0] + " (" + args[1] + "): " + args[2] + " \"" + name + "\"";
            }
        });
        s.setting("snowball_events", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 1 || !(args[0].equals("down") || args[0].equals("up"))) {
                    return "usage: server snowball_events down|up";
                }
                setEventStoreDown(args[0].equals("down"));
                return "snowball event store " + args[0];
            }
        });
    }

    // ---- what other areas and tests may use ----

    /** Defines (or redefines) a reward, as `server reward` does. */
    public static synchronized void defineReward(String key, String type, String itemKey, String itemName) {
        Reward reward = new Reward();
        reward.key = key;
        reward.type = type;
        reward.itemKey = itemKey;
        reward.itemName = itemName;
        rewards.put(key, reward);
    }

    /** A reward as reward/get lists it, or null when no reward has that key. */
    public static synchronized JSONObject reward(String key) {
        Reward reward = rewards.get(key);
        return reward == null ? null : rewardJson(reward);
    }

    /** While down, event/save answers status 503 and keeps nothing. */
    public static synchronized void setEventStoreDown(boolean down) {
        eventStoreDown = down;
    }

    /** Every event saved so far, oldest first, each with the app key it came under. */
    public static synchronized List<JSONObject> savedEvents() {
        return new ArrayList<>(events);
    }

    // ---- endpoints ----

    private static synchronized Response startSession(Request request) throws JSONException {
        String appKey = appKey(request);
        JSONObject body = request.json();
        JSONObject openEvent = body.optJSONObject("open_event");
        String deviceId = openEvent == null ? "" : openEvent.optString("device_id");
        if (appKey == null) {
            return failure("missing app key");
        }
        if (deviceId.isEmpty()) {
            return failure("the open event has no device_id");
        }
        Device device = devices.get(appKey + "\n" + deviceId);
        if (device == null) {
            device = new Device();
            devices.put(appKey + "\n" + deviceId, device);
        }
        boolean firstInstall = device.sessions == 0;
        device.sessions++;
        Link link = clickedLink(appKey, body.optString("click_id"), body.optString("short_url"));
        if (firstInstall && link != null) {
            device.firstInstallRewards = new ArrayList<>(link.rewardKeys);
        }
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("is_first_install", firstInstall);
        answer.put("rewards", new JSONArray(device.firstInstallRewards));
        return Response.json(answer);
    }

    private static Link clickedLink(String appKey, String clickId, String shortUrl) {
        for (Link link : links.values()) {
            if (link.appKey.equals(appKey) && (link.code.equals(clickId) || link.shortUrl.equals(shortUrl))) {
                return link;
            }
        }
        return null;
    }

    private static synchronized Response saveEvents(Request request) throws JSONException {
        String appKey = appKey(request);
        if (appKey == null) {
            return status(401, "missing app key");
        }
        if (eventStoreDown) {
            return status(503, "the event store is down");
        }
        JSONArray batch;
        try {
            batch = new JSONArray(request.body);
        } catch (JSONException e) {
            return status(400, "malformed event batch: " + e.getMessage());
        }
        List<JSONObject> saved = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.optJSONObject(i);
            if (event == null || event.optString("event_name").isEmpty()) {
                return status(400, "malformed event batch: element " + i + " is not an event with an event_name");
            }
            saved.add(new JSONObject(event.toString()).put("app_key", appKey));
        }
        events.addAll(saved);
        return status(200, "saved " + saved.size() + " events");
    }

    private static synchronized Response createDeepLink(Request request) throws JSONException {
        String appKey = appKey(request);
        if (appKey == null) {
            return failure("missing app key");
        }
        JSONObject body = request.json();
        JSONArray keys = body.optJSONArray("rewards");
        Link link = new Link();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            if (!rewards.containsKey(key)) {
                return failure("unknown reward key: " + key);
            }
            link.rewardKeys.add(key);
        }
        link.appKey = appKey;
        link.code = "L" + (links.size() + 1);
        link.shortUrl = "https://" + LINK_HOST + "/" + link.code;
        links.put(link.code, link);
        JSONObject data = new JSONObject();
        data.put("short_url", link.shortUrl);
        data.put("click_id", link.code);
        data.put("title", body.optString("title"));
        data.put("channel", body.optString("channel"));
        data.put("campaign", body.optString("campaign"));
        data.put("rewards", new JSONArray(link.rewardKeys));
        return success(data);
    }

    private static synchronized Response getRewards(Request request) throws JSONException {
        Map<String, String> params = request.params();
        if (appKey(request) == null) {
            return failure("missing app key");
        }
        JSONArray data = new JSONArray();
        if (params.containsKey("reward_keys")) {
            JSONArray keys = new JSONArray(params.get("reward_keys"));
            for (int i = 0; i < keys.length(); i++) {
                Reward reward = rewards.get(keys.optString(i));
                if (reward == null) {
                    return failure("unknown reward key: " + keys.optString(i));
                }
                data.put(rewardJson(reward));
            }
        } else {
            String type = params.get("type");
            for (Reward reward : rewards.values()) {
                if (type == null || type.equals(reward.type)) {
                    data.put(rewardJson(reward));
                }
            }
        }
        return success(data);
    }

    private static synchronized Response requestReward(Request request, boolean claim) throws JSONException {
        String appKey = appKey(request);
        JSONObject body = request.json();
        if (appKey == null) {
            return failure("missing app key");
        }
        String key = body.optString("reward_key");
        if (!rewards.containsKey(key)) {
            return failure("unknown reward key: " + key);
        }
        String owner = owner(body.optString("account_id"), body.optString("device_id"));
        if (owner == null) {
            return failure("no account_id or device_id");
        }
        Locked reward = new Locked();
        reward.id = locked.size() + 1;
        reward.appKey = appKey;
        reward.owner = owner;
        reward.rewardKey = key;
        reward.accountId = body.optString("account_id");
        reward.deviceId = body.optString("device_id");
        reward.claimed = claim;
        locked.add(reward);
        return success(lockedJson(reward));
    }

    private static synchronized Response getLocked(Request request) throws JSONException {
        String appKey = appKey(request);
        Map<String, String> params = request.params();
        if (appKey == null) {
            return failure("missing app key");
        }
        String owner = owner(params.get("account_id"), params.get("device_id"));
        String key = params.get("reward_key");
        if (key != null && !rewards.containsKey(key)) {
            return failure("unknown reward key: " + key);
        }
        boolean unclaimedOnly = "unclaimed".equals(params.get("status"));
        JSONArray data = new JSONArray();
        for (Locked reward : locked) {
            if (reward.appKey.equals(appKey) && reward.owner.equals(owner)
                    && (key == null || key.equals(reward.rewardKey)) && !(unclaimedOnly && reward.claimed)) {
                data.put(lockedJson(reward));
            }
        }
        return success(data);
    }

    private static synchronized Response claimLocked(Request request) throws JSONException {
        String appKey = appKey(request);
        JSONObject body = request.json();
        if (appKey == null) {
            return failure("missing app key");
        }
        String owner = owner(body.optString("account_id"), body.optString("device_id"));
        String type = body.optString("type");
        List<Locked> chosen = new ArrayList<>();
        if (type.equals("all")) {
            for (Locked reward : locked) {
                if (reward.appKey.equals(appKey) && reward.owner.equals(owner) && !reward.claimed) {
                    chosen.add(reward);
                }
            }
        } else if (type.equals("single") || type.equals("batch")) {
            JSONArray ids = type.equals("single") ? new JSONArray().put(body.opt("id")) : body.optJSONArray("ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                int id = ids.optInt(i, -1);
                Locked reward = id >= 1 && id <= locked.size() ? locked.get(id - 1) : null;
                if (reward == null || !reward.appKey.equals(appKey) || !reward.owner.equals(owner)) {
                    return failure("unknown locked reward id: " + ids.opt(i));
                }
                if (reward.claimed) {
                    return failure("locked reward " + id + " is already claimed");
                }
                chosen.add(reward);
            }
            if (chosen.isEmpty()) {
                return failure("no locked reward ids");
            }
        } else {
            return failure("unknown claim type: " + type);
        }
        JSONArray data = new JSONArray();
        for (Locked reward : chosen) {
            reward.claimed = true;
            data.put(lockedJson(reward));
        }
        return success(data);
    }

    // ---- helpers ----

    /** The app key from the "Authorization: AppKey <key>" header, or null. */
    private static String appKey(Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("AppKey ") || header.substring(7).trim().isEmpty()
                || header.substring(7).trim().equals("null")) {
            return null;
        }
        return header.substring(7).trim();
    }

    /** Locked rewards belong to the account when one is logged in, otherwise to the device. */
    private static String owner(String accountId, String deviceId) {
        if (accountId != null && !accountId.isEmpty()) {
            return "account:" + accountId;
        }
        return deviceId == null || deviceId.isEmpty() ? null : "device:" + deviceId;
    }

    private static JSONObject rewardJson(Reward reward) {
        try {
            JSONObject item = new JSONObject();
            item.put("key", reward.itemKey);
            item.put("display_name", reward.itemName);
            JSONObject acting = new JSONObject();
            acting.put("virtual_item", item);
            acting.put("quantity", 1);
            JSONObject json = new JSONObject();
            json.put("key", reward.key);
            json.put("type", reward.type);
            json.put("image", server.localUrl(HOST + IMAGE_PATH + "?key=" + java.net.URLEncoder.encode(reward.key, "UTF-8")));
            json.put("acting_items", new JSONArray().put(acting));
            return json;
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject lockedJson(Locked reward) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", reward.id);
        json.put("reward_key", reward.rewardKey);
        json.put("status", reward.claimed ? "claimed" : "unclaimed");
        json.put("account_id", reward.accountId);
        json.put("device_id", reward.deviceId);
        json.put("reward", rewardJson(rewards.get(reward.rewardKey)));
        return json;
    }

    private static Response success(Object data) throws JSONException {
        return Response.json(new JSONObject().put("success", true).put("data", data));
    }

    private static Response failure(String message) throws JSONException {
        return Response.json(new JSONObject().put("success", false).put("message", message));
    }

    /** The event store's answer: always HTTP 200, the outcome in "status" and "message". */
    private static Response status(int status, String message) throws JSONException {
        return Response.json(new JSONObject().put("status", status).put("message", message));
    }

    private static String join(String[] words) {
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            text.append(text.length() == 0 ? "" : " ").append(word);
        }
        return text.toString();
    }

    /** A small PNG of one solid colour. */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(rgb >> 16 & 0xff);
                    deflate.write(rgb >> 8 & 0xff);
                    deflate.write(rgb & 0xff);
                }
            }
            deflate.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream png = new DataOutputStream(out);
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        png.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.writeInt((int) crc.getValue());
    }
}
