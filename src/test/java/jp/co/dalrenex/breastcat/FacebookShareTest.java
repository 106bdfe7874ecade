package jp.co.dalrenex.breastcat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    private ActivityController<AppActivity> controller;
    private File image;

    @Before
    public void startApp() throws Exception {
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        image = new File(controller.get().getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    private void share(String text) {
        AppActivity.onShareFacebook(text, image.getPath());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String posted() {
        return ShadowLog.getLogsForTag("FacebookStandIn").toString();
    }

    private static int sharesReported() {
        return ShadowLog.getLogsForTag("cocos2dcpp").size();
    }

    @Test
    public void firstShareSignsInAsksToPublishAndPosts() {
        share("ねこ1");
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, sharesReported());
        assertTrue(posted().contains("share.png (5 bytes) posted with message: ねこ1"));

        share("ねこ2");
        assertEquals(2, sharesReported());
        assertTrue(posted().contains("message: ねこ2"));
    }

    @Test
    public void savedAndCachedSessionsShareAfterARestart() {
        share("ねこ1");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(AppActivity.class).setup(saved);
        share("ねこ2");
        assertTrue(posted().contains("message: ねこ2"));

        controller.pause().stop().destroy();
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        share("ねこ3");
        assertTrue(posted().contains("message: ねこ3"));
        assertEquals(3, sharesReported());
    }

    @Test
    public void emptyImageFailsWithoutReporting() throws Exception {
        Files.write(image.toPath(), new byte[0]);
        share("ねこ");
        assertEquals("Facebook投稿失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sharesReported());
    }
}
