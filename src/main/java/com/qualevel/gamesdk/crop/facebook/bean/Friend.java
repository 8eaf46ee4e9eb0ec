package com.qualevel.gamesdk.crop.facebook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend as the social center shows it. From Graph me/invitable_friends the token is
 * the invite token, from me/friends the friend's id. State (gifts, from the social server): 0 none,
 * 1 a gift to receive, 2 a gift to receive and one can be sent, 3 one can be sent.
 */
public class Friend {
    private String tokenId;
    private String name;
    private String picture;
    /**
     * Not read from Graph, so it stays 0 (none) until setState is called.
     */
    private int state;

    /**
     * For friends built field by field through the setters.
     */
    public Friend() {
    }

    /** Reads a Graph item with fields id, name and picture (picture.data.url). */
    public Friend(JSONObject object) throws JSONException {
        // "id" is required: getString throws JSONException when it is missing. The other fields
        // are optional.
        tokenId = object.getString("id");
        name = object.optString("name");
        // A "picture" value that is not an object throws JSONException. A missing picture or
        // "data" gives "".
        JSONObject pictureData = object.has("picture") ? object.getJSONObject("picture").optJSONObject("data") : null;
        picture = pictureData == null ? "" : pictureData.optString("url");
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
