/*
 * Gives every test a freshly set up AppActivity and tears it down afterwards, with helpers that
 * run the main looper and read what the game's native side was sent. relaunch is the only path
 * that creates activities, both for @Before and for tests that simulate a restart. It ends the
 * previous activity first, so only one is alive at a time.
 */
package jp.co.dalrenex.breastcat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches AppActivity as the app starts and ends it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        relaunch(null);
    }

    @After
    public void stopApp() {
        // A test may already have destroyed the activity, so the check keeps it from being
        // destroyed twice.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Ends the running activity, if any, and starts the app again with the saved state given. */
    protected void relaunch(Bundle savedInstanceState) {
        if (controller != null) {
            stopApp();
        }
        controller = Robolectric.buildActivity(AppActivity.class);
        // setup drives the activity through create, start, postCreate, resume and visible; the
        // Bundle variant hands the saved state to onCreate.
        controller = savedInstanceState == null ? controller.setup() : controller.setup(savedInstanceState);
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game's native side received, as it logs it. */
    protected static String nativeLog() {
        // This is the toString of every entry logged under that tag, so tests match substrings
        // across all of them; nativeCalls counts the entries instead.
        return ShadowLog.getLogsForTag("cocos2dcpp").toString();
    }

    protected static int nativeCalls() {
        return ShadowLog.getLogsForTag("cocos2dcpp").size();
    }
}
