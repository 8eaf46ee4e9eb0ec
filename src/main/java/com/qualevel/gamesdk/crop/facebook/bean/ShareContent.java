/*
 * Both payloads are immutable once built. Each nested type reads its JSON object only in its
 * constructor, through optString, so none of its getters returns null. ShareContent itself takes
 * whatever objects it is given, so either of its getters can return null.
 */
package com.qualevel.gamesdk.crop.facebook.bean;

import org.json.JSONObject;

/** What the social center shares on Facebook and on LINE (data.FACEBOOK and data.LINE). */
public class ShareContent {
    /**
     * Stored as passed, null included, since the constructor does not check it.
     */
    private final Facebook facebookContent;
    private final Line lineContent;

    public ShareContent(Facebook facebookContent, Line lineContent) {
        this.facebookContent = facebookContent;
        this.lineContent = lineContent;
    }

    public Facebook getFacebookContent() {
        return facebookContent;
    }

    public Line getLineContent() {
        return lineContent;
    }

    @Override
    public String toString() {
        // The nested toString methods print only title and link for Facebook, and description and
        // link for LINE, so thumb and the Facebook description never show up here.
        return "ShareContent{facebook=" + facebookContent + ", line=" + lineContent + "}";
    }

    public static class Facebook {
        private final String title;
        private final String link;
        private final String thumb;
        private final String description;

        /** object may be null (no Facebook content): every field is then empty. */
        public Facebook(JSONObject object) {
            JSONObject content = object == null ? new JSONObject() : object;
            // optString gives an empty string for a missing key, and a non-string value as its
            // text: a number 5 becomes "5".
            title = content.optString("title");
            link = content.optString("link");
            thumb = content.optString("thumb");
            description = content.optString("description");
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            // Only title and link are printed; thumb and description are left out.
            return "{title=" + title + ", link=" + link + "}";
        }
    }

    public static class Line {
        private final String description;
        private final String link;

        /** object may be null (no LINE content): every field is then empty. */
        public Line(JSONObject object) {
            JSONObject content = object == null ? new JSONObject() : object;
            // Uses the same optString fallback as Facebook, so a missing key becomes an empty
            // string, not null.
            description = content.optString("description");
            link = content.optString("link");
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            return "{description=" + description + ", link=" + link + "}";
        }
    }
}
