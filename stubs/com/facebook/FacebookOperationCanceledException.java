/*
 * Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (a sign-in service, not rebuilt here).
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
