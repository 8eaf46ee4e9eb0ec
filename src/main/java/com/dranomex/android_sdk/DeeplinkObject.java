/*
 * Holds the fields of a deep link (title, description, image, channel, campaign, a JSON payload
 * and a JSON array of rewards) and converts them to and from one JSON string. getStringValue
 * writes the same keys that getFromString reads, so a value survives a round trip between the two.
 * Neither method throws: JSON errors are printed and the method returns whatever was built up to
 * that point.
 */
package com.dranomex.android_sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkObject {
    private String title;
    private String contentDescription;
    private String image;
    private String channel;
    private String campaign;
    /**
     * Rewards and payload stay as raw org.json values rather than typed fields, so callers read
     * their contents themselves.
     */
    private JSONArray rewards;
    private JSONObject payload;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public JSONArray getRewards() {
        return rewards;
    }

    public void setRewards(JSONArray rewards) {
        this.rewards = rewards;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * Builds a fresh JSONObject on each call and returns its compact text form.
     */
    public String getStringValue() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // org.json drops a key when put gets a null value, so unset fields are left out of the
            // output instead of being written as null.
            jsonObject.put("title", this.title);
            jsonObject.put("contentDescription", this.contentDescription);
            jsonObject.put("image", this.image);
            jsonObject.put("channel", this.channel);
            jsonObject.put("campaign", this.campaign);
            jsonObject.put("payload", this.payload);
            jsonObject.put("rewards", this.rewards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject is assigned before any put can throw, so it is never null here.
        return jsonObject.toString();
    }

    /**
     * Reads each key only when present, so missing keys leave the matching field null.
     */
    public static DeeplinkObject getFromString(String objectStr) {
        DeeplinkObject deeplinkObject = new DeeplinkObject();
        try {
            JSONObject jsonObject = new JSONObject(objectStr);
            if (jsonObject.has("title"))
                deeplinkObject.setTitle(jsonObject.getString("title"));
            if (jsonObject.has("contentDescription"))
                deeplinkObject.setContentDescription(jsonObject.getString("contentDescription"));
            if (jsonObject.has("image"))
                deeplinkObject.setImage(jsonObject.getString("image"));
            if (jsonObject.has("channel"))
                deeplinkObject.setChannel(jsonObject.getString("channel"));
            if (jsonObject.has("campaign"))
                deeplinkObject.setCampaign(jsonObject.getString("campaign"));
            // getJSONObject throws if "payload" is not an object; the catch then skips "rewards"
            // as well, because it is read after payload.
            if(jsonObject.has("payload"))
                deeplinkObject.setPayload(jsonObject.getJSONObject("payload"));
            if (jsonObject.has("rewards"))
                deeplinkObject.setRewards(jsonObject.getJSONArray("rewards"));
        } catch (JSONException e) {
            // After a parse failure the partly filled object is still returned, so callers get a
            // DeeplinkObject rather than null.
            e.printStackTrace();
        }
        return deeplinkObject;
    }
}
