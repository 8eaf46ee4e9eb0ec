// Stand-in for the Facebook Android SDK's GraphRequest: answers the Graph paths the SDK asks for
// (/me, me/friends, me/invitable_friends) from the stand-in user's data, honouring the request's
// token, "fields" and "limit". executeAsync works off the main thread and calls back on it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (accessToken == null || !accessToken.isValid()) {
            return GraphResponse.error(path, HttpURLConnection.HTTP_BAD_REQUEST,
                    "An active access token must be used to query information about the current user.");
        }
        StandInFacebook.Person me = StandInFacebook.person(accessToken.getUserId());
        Set<String> fields = fields(parameters.getString("fields"));
        try {
            if ("me".equals(path)) {
                return GraphResponse.ok(path, person(me, me.id, fields));
            }
            if ("me/friends".equals(path) || "me/invitable_friends".equals(path)) {
                boolean inGame = "me/friends".equals(path);
                List<StandInFacebook.Person> friends = StandInFacebook.friends(inGame);
                int limit = parameters.getInt("limit", 25);
                JSONArray data = new JSONArray();
                for (StandInFacebook.Person friend : friends) {
                    if (data.length() >= limit) {
                        break;
                    }
                    data.put(person(friend, inGame ? friend.id : friend.inviteToken(), fields));
                }
                // The body holds only the data array, while Graph API edge responses also carry
                // paging information, which this stub never adds.
                JSONObject body = new JSONObject();
                body.put("data", data);
                return GraphResponse.ok(path, body);
            }
        } catch (JSONException e) {
            return GraphResponse.error(path, HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
        }
        // Any other path gets this 404 error here, while the Graph API serves many more paths.
        return GraphResponse.error(path, HttpURLConnection.HTTP_NOT_FOUND,
                "Unknown path components: /" + path);
    }

    /** "token_for_business,name,picture.type(large)" -> {token_for_business, name, picture}. */
    private static Set<String> fields(String list) {
        Set<String> fields = new HashSet<String>();
        if (list != null) {
            for (String field : list.split(",")) {
                String name = field.trim();
                int cut = name.indexOf('.');
                if (cut >= 0) {
                    name = name.substring(0, cut);
                }
                if (!name.isEmpty()) {
                    fields.add(name);
                }
            }
        }
        return fields;
    }

    private static JSONObject person(StandInFacebook.Person person, String id, Set<String> fields)
            throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        // The name is added only when the fields parameter asks for it, whereas the Graph API's
        // /me without fields also returns the name.
        if (fields.contains("name")) {
            object.put("name", person.name);
        }
        if (fields.contains("picture")) {
            object.put("picture", new JSONObject().put("data", new JSONObject().put("url", person.pictureUrl())));
        }
        if (fields.contains("token_for_business")) {
            object.put("token_for_business", person.businessToken());
        }
        return object;
    }
}
