package com.qualevel.gamesdk.crop.facebook.bean;

import org.json.JSONObject;

/**
 * An award the role has taken (an element of record_list). Award type 2 is a CD key, whose serial
 * is the state display.
 */
public class AwardRecordItem {
    private final String date;
    private final String name;
    /**
     * The "got_type" value is kept as a string, while "award_type" is an int.
     */
    private final String gotAwardType;
    private final int awardType;
    private final String stateDisplay;

    /**
     * opt readers never throw: a missing key gives "" or 0.
     */
    public AwardRecordItem(JSONObject object) {
        date = object.optString("date");
        name = object.optString("name");
        gotAwardType = object.optString("got_type");
        awardType = object.optInt("award_type");
        stateDisplay = object.optString("state_display");
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getGotAwardType() {
        return gotAwardType;
    }

    public int getAwardType() {
        return awardType;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }
}
