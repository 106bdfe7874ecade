/*
 * Stand-in for the appAdForce SDK's AnalyticsManager (an ad service, not rebuilt here): it takes
 * the session call and sends nothing.
 */
package jp.appAdForce.android;

import android.content.Context;

public class AnalyticsManager {
    public static void sendStartSession(Context context) {
    }
}
