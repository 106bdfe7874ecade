/*
 * Runs the browser OAuth handshake with twitter4j and then hands a pending share back to
 * AppActivity. onCreate builds a client through TwitterUtils and, off the main thread, gets a
 * request token whose authorization URL is opened in the browser. The browser's redirect to
 * CALLBACK_URL arrives in onNewIntent, which trades the request token and verifier for an access
 * token, stores it, and calls AppActivity.onShareTwitter with the text and image path.
 * setShareData must have put those values in the static fields before this activity starts. Any
 * failure shows a toast and finishes the activity.
 */
package jp.co.Share.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.dalrenex.breastcat.AppActivity;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

// ================================================================
// Twitter認証: ブラウザで認証し、戻ってきたら保留中の投稿を行う
// ================================================================
public class TwitterOAuthActivity extends Activity {
    // The manifest routes this URL back to this (singleTask) activity.
    private static final String CALLBACK_URL = "breastcat://twitter";
    /**
     * Static, so the values given by setShareData reach the post made after authorization; every
     * instance shares them, and they are null if setShareData was never called.
     */
    private static String mShareText;
    private static String mShareImagePath;
    /**
     * Built in onCreate and used by both background tasks, so onCreate must set it before
     * startAuthorize runs.
     */
    private Twitter mTwitter;
    /**
     * Written on the background thread in startAuthorize and read in onNewIntent; it lives only in
     * this instance, so the redirect must reach this same instance.
     */
    private RequestToken mRequestToken;

    public static void setShareData(String shareText, String shareImagePath) {
        mShareText = shareText;
        mShareImagePath = shareImagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTwitter = TwitterUtils.getTwitterInstance(this);
        startAuthorize();
    }

    private void startAuthorize() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The network call runs in doInBackground because Android throws
                    // NetworkOnMainThreadException for network access on the main thread; the
                    // callback URL sent here is where the authorization page later redirects.
                    mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    return mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    // Null tells onPostExecute that the token could not be obtained.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    // The activity stays open after this so that the redirect can come back to it
                    // through onNewIntent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    showFailure();
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Intents without data, or for another URL, are ignored and the activity keeps waiting.
        if (uri == null || !uri.toString().startsWith(CALLBACK_URL)) {
            return;
        }
        // A denied authorisation comes back without a verifier.
        final String verifier = uri.getQueryParameter("oauth_verifier");
        if (verifier == null) {
            showFailure();
            return;
        }
        AsyncTask<Void, Void, AccessToken> task = new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                try {
                    return mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken != null) {
                    // Once stored, every later TwitterUtils.getTwitterInstance call carries this
                    // token.
                    TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
                    // The token is stored now, so this posts the pending share.
                    AppActivity.onShareTwitter(mShareText, mShareImagePath);
                    finish();
                } else {
                    showFailure();
                }
            }
        };
        task.execute();
    }

    /**
     * Reached from a failed request token, a missing verifier or a failed exchange; mShareText and
     * mShareImagePath keep their values until the next setShareData.
     */
    private void showFailure() {
        Toast.makeText(this, "Twitter認証失敗", Toast.LENGTH_SHORT).show();
        finish();
    }
}
