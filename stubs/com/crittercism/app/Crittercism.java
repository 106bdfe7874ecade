/*
 * Stand-in for the Crittercism crash report SDK (a reporting service, not rebuilt here): it takes
 * the initialisation and sends nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static void initialize(Context context, String appId) {
    }
}
