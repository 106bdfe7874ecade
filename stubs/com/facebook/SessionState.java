/*
 * Stand-in for the Facebook SDK 3.x session states (a sign-in service, not rebuilt here).
 */
package com.facebook;

/**
 * Lacks the SDK's OPENING and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
