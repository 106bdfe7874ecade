/*
 * Stand-in for the Facebook SDK 3.x Response (a sign-in service's Graph API, not rebuilt here).
 */
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
