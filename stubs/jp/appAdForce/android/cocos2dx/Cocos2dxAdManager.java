/*
 * Stand-in for the appAdForce SDK's Cocos2d-x ad manager (an ad service, not rebuilt here): it
 * takes the conversion call and sends nothing.
 */
package jp.appAdForce.android.cocos2dx;

import android.app.Activity;

public class Cocos2dxAdManager {
    public static void sendConversionWithUrlScheme(Activity activity) {
    }
}
