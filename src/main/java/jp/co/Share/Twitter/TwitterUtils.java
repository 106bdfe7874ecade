/*
 * Builds twitter4j clients with the app's consumer pair and keeps the user's access token in
 * private SharedPreferences. TwitterOAuthActivity stores the token after authorization, and
 * getTwitterInstance and hasAccessToken read it back on every call, so a stored token applies to
 * every client built afterwards.
 */
package jp.co.Share.Twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

// ================================================================
// Twitter: アプリのキーと保存したアクセストークンの管理
// ================================================================
public class TwitterUtils {
    private static final String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    /**
     * The instance carries the app's consumer key, and the stored access token when there is one.
     */
    public static Twitter getTwitterInstance(Context context) {
        // A fresh instance is made on each call, so the consumer pair is set exactly once on each
        // client.
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        AccessToken accessToken = loadAccessToken(context);
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        // apply writes to disk later, but the in-memory preferences change at once, so a
        // loadAccessToken right after this sees the new token.
        preferences(context).edit()
                .putString(TOKEN, accessToken.getToken())
                .putString(TOKEN_SECRET, accessToken.getTokenSecret())
                .apply();
    }

    public static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        String token = preferences.getString(TOKEN, null);
        String tokenSecret = preferences.getString(TOKEN_SECRET, null);
        // If either half is missing, this counts as no token, so a half-written pair is never
        // used.
        if (token == null || tokenSecret == null) {
            return null;
        }
        return new AccessToken(token, tokenSecret);
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    private static SharedPreferences preferences(Context context) {
        // Store and load use the same preferences file, which only this app can read.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
