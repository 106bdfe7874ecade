/*
 * Runs Twitter sharing against a TwitterApiServer started before each test.
 * AppActivity.onShareTwitter without a stored token starts TwitterOAuthActivity; the test plays
 * the browser's part at the authorization page and hands the redirect back through onNewIntent.
 * The activity's AsyncTasks run on real threads, so the test waits for results by polling toasts
 * and started intents while idling the main looper. The server records each post, so tests can
 * check its text and image bytes.
 */
package jp.co.dalrenex.breastcat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.twitter.TwitterApiServer;

public class TwitterShareTest extends AppTestBase {
    private TwitterApiServer server;

    @Before
    public void startServer() throws Exception {
        // Tests compare against a count of posts taken first, rather than assuming the list is
        // empty.
        server = TwitterApiServer.start();
    }

    /** Runs the main looper until the background task has handed on its result. */
    private static void await(String toast) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s; after a timeout, the assertion fails as a toast
        // mismatch.
        for (int i = 0; i < 1000 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Starts a share without a token and plays the browser's part at the authorisation page. */
    private TwitterOAuthActivity authorise(String text, String imagePath, boolean deny) throws Exception {
        AppActivity.onShareTwitter(text, imagePath);
        Intent start = shadowOf(activity).getNextStartedActivity();
        // setup runs onCreate, which starts the request-token task whose result is polled for
        // below.
        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, start).setup();
        Intent browser = null;
        for (int i = 0; i < 1000 && browser == null; i++) {
            Thread.sleep(10);
            idle();
            browser = shadowOf(oauth.get()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With deny set, "&cancel=1" is added after the URL's existing query, and the redirect
        // that comes back is one TwitterOAuthActivity treats as a failure.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString() + (deny ? "&cancel=1" : "")).openConnection();
        // Redirects are not followed, so the callback URL in the 302's Location header can be
        // read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Delivers the callback URL the way the browser would, through onNewIntent on the existing
        // activity.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        return oauth.get();
    }

    @Test
    public void shareWithoutTokenAuthorisesThenPostsTextAndImage() throws Exception {
        File image = new File(activity.getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[] {7, 8, 9});
        int before = server.posts().size();
        TwitterOAuthActivity oauth = authorise("にゃー", image.getPath(), false);
        await("ツイート完了");
        assertTrue(TwitterUtils.hasAccessToken(activity));
        assertTrue(oauth.isFinishing());
        List<TwitterApiServer.Post> posts = server.posts();
        assertEquals(before + 1, posts.size());
        assertEquals("にゃー", posts.get(before).text);
        assertArrayEquals(new byte[] {7, 8, 9}, posts.get(before).media);
        // The game's first native log line reports success.
        assertEquals("cbShare(0)", ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg);
    }

    @Test
    public void missingImagePostsTextOnlyAndEmptyTextIsRefused() throws Exception {
        File missing = new File(activity.getCacheDir(), "missing.png");
        // A missing image still allows a text-only post.
        authorise("テキストだけ", missing.getPath(), false);
        await("ツイート完了");
        TwitterApiServer.Post post = server.posts().get(server.posts().size() - 1);
        assertEquals("テキストだけ", post.text);
        assertNull(post.media);

        int before = server.posts().size();
        // A token from the first authorization is now stored, so no authorization starts. The
        // empty text is refused: there is a failure toast, no post, and the native call count
        // stays at the 1 from the first share.
        AppActivity.onShareTwitter("", missing.getPath());
        await("ツイート失敗");
        assertEquals(before, server.posts().size());
        assertEquals(1, nativeCalls());
    }

    @Test
    public void deniedAuthorisationStoresNoToken() throws Exception {
        TwitterOAuthActivity oauth = authorise("にゃー", "", true);
        // No wait is needed, because the missing verifier is handled synchronously in onNewIntent.
        assertEquals("Twitter認証失敗", ShadowToast.getTextOfLatestToast());
        assertTrue(oauth.isFinishing());
        assertFalse(TwitterUtils.hasAccessToken(activity));
    }
}
