package com.qualevel.gamesdk.crop.facebook.bean;

import org.json.JSONObject;

/**
 * An invite award of the awards center (an element of reward_list): reached when the accepted
 * invites come to its target count. State: 0 not reached, 1 reached, 2 reached and taken.
 */
public class GiftItem {
    private final int id;
    private final String name;
    private final String rewardText;
    private final double targetCount;
    private final int rewardState;

    /**
     * opt readers never throw: a missing field gives 0 or "". A missing "reward_state" reads as 0,
     * not reached.
     */
    public GiftItem(JSONObject object) {
        id = object.optInt("id");
        name = object.optString("name");
        rewardText = object.optString("reward_text");
        // Read as a double, so a target of 5 becomes 5.0; a missing one gives 0.
        targetCount = object.optDouble("target_count", 0);
        rewardState = object.optInt("reward_state");
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRewardText() {
        return rewardText;
    }

    public double getTargetCount() {
        return targetCount;
    }

    public int getRewardState() {
        return rewardState;
    }

    @Override
    public String toString() {
        // Used for logging; it prints the target as a double, for example "target=5.0".
        return "GiftItem{id=" + id + ", name=" + name + ", target=" + targetCount + ", state=" + rewardState + "}";
    }
}
