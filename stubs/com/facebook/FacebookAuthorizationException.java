/*
 * Stand-in for the Facebook SDK 3.x FacebookAuthorizationException (a sign-in service, not rebuilt here).
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
