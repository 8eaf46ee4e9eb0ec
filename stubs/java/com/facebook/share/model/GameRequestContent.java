// Stand-in for the Facebook Android SDK's GameRequestContent: title, message and recipients
// ("to": comma-joined ids or invite tokens) of a game request.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.to = builder.to;
    }

    /**
     * Title and message have no getters here, unlike the SDK's class.
     */
    public String getTo() {
        return to;
    }

    public static class Builder {
        private String title;
        private String message;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
