/*
 * Stand-in for the GrowthPush SDK (a push service, not rebuilt here): it takes the calls the game
 * makes at start and sends nothing.
 */
package com.growthpush;

import android.content.Context;

import com.growthpush.model.Environment;

public class GrowthPush {
    private static final GrowthPush INSTANCE = new GrowthPush();

    public static GrowthPush getInstance() {
        return INSTANCE;
    }

    public GrowthPush initialize(Context context, int applicationId, String credentialId, Environment environment, boolean debug) {
        return this;
    }

    public GrowthPush register(String senderId) {
        return this;
    }

    public void trackEvent(String name) {
    }

    public void setDeviceTags() {
    }
}
