// Stand-in for the Facebook Android SDK's FacebookException: an error a login or dialog reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
