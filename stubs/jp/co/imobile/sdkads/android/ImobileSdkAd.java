/*
 * Stand-in for the i-mobile SDK (an ad service, not rebuilt here): it takes the spot calls and
 * shows nothing.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;

public class ImobileSdkAd {
    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void showAd(Activity activity, String spotId) {
    }
}
