/*
 * Checks AppActivity.onShareFacebook from end to end: signing in, asking to publish, posting the
 * image with a message, and reporting to the game through the native log. Each test starts with no
 * active Facebook session and a 5-byte image in the cache, and reads what was posted from the
 * lines that posted() collects. A successful share gives a done toast, leaves no dialog showing
 * and makes one native call per post. A failed share gives a failure toast and makes no native
 * call.
 */
package jp.co.dalrenex.breastcat;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookShareTest extends AppTestBase {
    private File image;

    @Before
    public void freshInstall() throws Exception {
        // Clearing the active session makes the first share sign in from scratch.
        Session.setActiveSession(null);
        image = new File(activity.getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
    }

    private void share(String text) {
        AppActivity.onShareFacebook(text, image.getPath());
        // Results come through the main looper, so the test idles before it asserts anything.
        idle();
    }

    private static String posted() {
        return ShadowLog.getLogsForTag("FacebookStandIn").toString();
    }

    @Test
    public void firstShareSignsInAsksToPublishAndPosts() {
        share("ねこ1");
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, nativeCalls());
        // The logged size matches the 5 bytes written in freshInstall, which shows that the file
        // itself was read.
        assertTrue(posted().contains("share.png (5 bytes) posted with message: ねこ1"));

        share("ねこ2");
        assertEquals(2, nativeCalls());
        assertTrue(posted().contains("message: ねこ2"));
    }

    @Test
    public void savedAndCachedSessionsShareAfterARestart() {
        share("ねこ1");
        // The process ends: the activity's saved state survives, the active session does not.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Session.setActiveSession(null);
        relaunch(saved);
        share("ねこ2");
        assertTrue(posted().contains("message: ねこ2"));

        // A new start without saved state finds the cached token.
        Session.setActiveSession(null);
        relaunch(null);
        share("ねこ3");
        assertTrue(posted().contains("message: ねこ3"));
        // One native call for each of the three shares, counted across both relaunches in this
        // test.
        assertEquals(3, nativeCalls());
    }

    @Test
    public void emptyOrMissingImageFailsWithoutReporting() throws Exception {
        Files.write(image.toPath(), new byte[0]);
        share("ねこ");
        assertEquals("Facebook投稿失敗", ShadowToast.getTextOfLatestToast());
        image.delete();
        // The reset makes sure the second failure toast is a new one and not the toast left from
        // the empty file.
        ShadowToast.reset();
        share("ねこ");
        assertEquals("Facebook投稿失敗", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure was reported to the game.
        assertEquals(0, nativeCalls());
    }
}
