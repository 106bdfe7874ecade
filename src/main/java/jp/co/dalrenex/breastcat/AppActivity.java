/*
 * Hosts a Cocos2d-x game in one Android activity and gives the game static entry points for ads,
 * Facebook and Twitter sharing, saving images, local notifications, dialogs, toasts and an
 * on-screen text box. Most static methods reach the running activity through the static field me,
 * which onCreate sets, and post their view work to the UI thread with runOnUiThread. Facebook
 * sharing is a chain of session callbacks: onShareFacebook stores the text and image path, then
 * opens or restores a session, and the post waits in mSharePending until the session opens and
 * publish permission is granted. Results of sharing and of the review dialog go back through the
 * native methods cbShare and cbReview. The lifecycle overrides forward to the Facebook
 * UiLifecycleHelper, and onStop tears down the banner and icon ad views.
 */
package jp.co.dalrenex.breastcat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ad_stir.icon.IconView;
import com.ad_stir.webview.AdstirMraidView;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.crittercism.app.Crittercism;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;
import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;
import jp.co.voyagegroup.android.fluct.jar.FluctView;
import jp.co.zucks.android.zucksmeasure.sdk.ZucksMeasureWebExecute;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class AppActivity extends Cocos2dxActivity {
    private static final String crittercismAppId = "YOUR_CRITTERCISM_APP_ID";
    private static final String adstirMediaId = "YOUR_ADSTIR_MEDIA_ID";
    /**
     * Shared parent for the banner and both icon views. It is static, so it outlives an activity
     * instance, and onStartAdstir replaces it when its context is no longer the current me.
     */
    private static RelativeLayout adRelativeLayout = null;
    /**
     * The three Fluct views are built lazily by the start methods. onStop destroys and nulls them,
     * so the next start call builds fresh ones.
     */
    private static FluctView adViewBanner;
    private static FluctView adViewIcon;
    private static FluctView footerAdViewIcon;
    private static final String zucksProgramId = "YOUR_ZUCKS_PROGRAM_ID";
    private static final String zucksSecurityKey = "YOUR_ZUCKS_SECURITY_KEY";
    /**
     * Set to the newest instance in onCreate. Every static method below that touches views,
     * services or dialogs goes through it.
     */
    private static AppActivity me = null;
    private AlertDialog.Builder mAlertDialogBuilder;
    /**
     * Carries the text from showToast into the UI-thread runnable, which reads it when it runs.
     */
    private String toastMsg;
    private static FluctInterstitial interstitial;
    private static AdstirMraidView adstirView = null;
    private static IconView adstirIconView = null;
    private static float iconAdX = 0;
    private static float iconAdY = 0;
    private  EditText mShareTextField = null;
    private  RelativeLayout mLayout = null;
    /**
     * Holds the dialog most recently created by onShowIndicator. Each show replaces the reference,
     * and the hide and remove methods dismiss whatever it points to at that moment.
     */
    private static ProgressDialog loadingIndicator;
    /**
     * Kept from onCreate so that onShareFacebook can later restore a Facebook session saved by
     * onSaveInstanceState. It is null on a fresh launch.
     */
    private static Bundle mSavedInstanceState;
    /**
     * True while a publish is waiting for a Facebook session to open. onSessionStateChange
     * consumes it, and onShareFacebook clears it at the start of every share.
     */
    private static boolean mSharePending = false;
    private final FluctInterstitial.FluctInterstitialCallback interstitialCallback = new InterstitialCallback();
    /**
     * Text and image path for the Facebook post. onShareFacebook stores them, and postFacebook
     * reads them after the asynchronous login and permission steps finish.
     */
    private static String mShareText;
    private static String mShareImagePath;

    /**
     * The permission that executePublish requests when the open session lacks it.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Every Facebook session change, whether from login, restore or a permission grant, arrives
     * here and is routed to onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private UiLifecycleHelper mUiHelper;
    @Override
    public void onRestart() {
        super.onRestart();

        try {
            // Hides the soft keyboard when the activity comes back. If the text field was never
            // created, the call throws, and the catch below absorbs that.
            InputMethodManager inputMethodManager = (InputMethodManager) me.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Throwable ex) {
            // 例外は無視する
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Ad conversion and an analytics session start are reported on every resume, not only on
        // the first launch.
        mUiHelper.onResume();

        // Zucks
        ZucksMeasureWebExecute.getInstance().setConversion(this, zucksProgramId, zucksSecurityKey);

        // ================================================================
        // appAdForce
        // ================================================================
        Cocos2dxAdManager.sendConversionWithUrlScheme(this);
        AnalyticsManager.sendStartSession(this);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook login and permission screens finish their
        // session update, which then fires statusCallback.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    public void onStop() {
        super.onStop();
        mUiHelper.onStop();

        // The hide runnables run at once because onStop is already on the UI thread. The views are
        // then destroyed and nulled, while adRelativeLayout stays attached to the activity.
        onStopAdstir();
        onStopIconAdstir();

        if (adViewBanner != null){
            adViewBanner.destroy();
            adViewBanner = null;
        }
        if (adViewIcon != null){
            adViewIcon.destroy();
            adViewIcon = null;
        }
        if (footerAdViewIcon != null){
            footerAdViewIcon.destroy();
            footerAdViewIcon = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    // ================================================================
    // Facebook用のあれこれ
    // ================================================================

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getSimpleName(), "onSaveInstanceState");
        Session session = Session.getActiveSession();
        // The session stored here is what onShareFacebook restores from mSavedInstanceState when
        // no session is active.
        Session.saveSession(session, outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    /**
     * Routes a session change to the next publish step. A cancelled login or a failed
     * authorization is only logged and posts nothing.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException) {
                Log.w(me.getClass().getSimpleName(), "error occured:" + exception.getMessage());
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            me.postFacebook();
        } else if (session.isOpened()) {
            if (mSharePending) {
                mSharePending = false;
                me.executePublish();
            }
        }
    }

    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState);
        // Set before anything else, because the static helpers and the callbacks below all depend
        // on it.
        me = this;
        mSavedInstanceState = savedInstanceState;
        // The helper must exist before the session calls in the other lifecycle methods, and it
        // receives the saved bundle so it can restore session state.
        mUiHelper = new UiLifecycleHelper(this, statusCallback);
        mUiHelper.onCreate(savedInstanceState);

        // growthpushの認証
        final GrowthPush gp = GrowthPush.getInstance();
        gp.initialize(this.getApplicationContext(), 0, "YOUR_GROWTHPUSH_CREDENTIAL_ID", Environment.production, false)
                .register("YOUR_GCM_SENDER_ID");
        gp.trackEvent("Launch");
        gp.setDeviceTags();

        // crittercism初期化
        Crittercism.initialize(getApplicationContext(), crittercismAppId);

        // i-mobile
        ImobileSdkAd.registerSpotFullScreen(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");
        ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");
        ImobileSdkAd.showAd(this, "YOUR_IMOBILE_SPOT_ID");

        // fluct
        interstitial = new FluctInterstitial(me, "YOUR_FLUCT_INTERSTITIAL_MEDIA_ID");
        // The interstitial created here is what onStartInterstitial shows later. Its callback
        // ignores every status.
        interstitial.setFluctInterstitialCallback(interstitialCallback);

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * The first call builds the bottom banner, and later calls only make it visible again, until
     * onStop destroys it.
     */
    public static void onStartAdstir() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewBanner == null){
                    float density = me.getResources().getDisplayMetrics().density;
                    Display disp = me.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    disp.getSize(size);
                    // This container also holds the icon views, so onStartIconAdstir needs this
                    // method to have run first. It is added once per activity and kept after onStop.
                    if (adRelativeLayout == null || adRelativeLayout.getContext() != me) {
                        adRelativeLayout = new RelativeLayout(me);
                        me.addContentView(adRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
                    }
                    //バナー
                    RelativeLayout.LayoutParams paramBanner = new RelativeLayout.LayoutParams((int)(320 * density), (int)(50 * density));
                    adViewBanner = new FluctView(me);
                    paramBanner.leftMargin = (size.x - paramBanner.width)/2;
                    paramBanner.topMargin = size.y - paramBanner.height;
                    adRelativeLayout.addView(adViewBanner, paramBanner);
                } else {
                    adViewBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the banner's place in the layout, so showing it again needs no re-layout.
     */
    public static void onStopAdstir() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewBanner != null) {
                    adViewBanner.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * pos 0 places a square icon near the top left, and pos 1 or more places a full-width strip
     * lower down. A negative pos does nothing. Each view is built once and only re-shown after
     * that.
     */
    public static void onStartIconAdstir(final int pos, final float addLeftMargin) {
        Log.d(me.getClass().getSimpleName(), "onStartIcon started");
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float density = me.getResources().getDisplayMetrics().density;
                Display disp = me.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                disp.getSize(size);
                if (pos == 0) {
                    RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams((int)(50 * density), (int)(50 * density));
                    if (adViewIcon == null){
                        adViewIcon = new FluctView(me, "YOUR_FLUCT_ICON_MEDIA_ID");
                        // Three exact display heights in pixels get fixed pixel margins, and any
                        // other height uses the last branch. The margins are not scaled by
                        // density. Example: at density 3.0 the icon is 150 px, so for height 1776
                        // the top margin is 150+55 = 205.
                        if ( size.y == 1184 ) {
                            paramIcon.leftMargin = 28;
                            paramIcon.topMargin = paramIcon.height + 43;
                        } else if ( size.y == 1776 ) {
                            paramIcon.leftMargin = 42;
                            paramIcon.topMargin = paramIcon.height + 55;
                        } else if ( size.y == 2392 ) {
                            paramIcon.leftMargin = 70;
                            paramIcon.topMargin = paramIcon.height + 130;
                        } else {
                            paramIcon.leftMargin = 42;
                            paramIcon.topMargin = paramIcon.height + 43;
                        }
                        adRelativeLayout.addView(adViewIcon, paramIcon);
                    } else {
                        adViewIcon.setVisibility(View.VISIBLE);
                    }
                } else if (pos >= 1) {
                    RelativeLayout.LayoutParams paramFooterIcon = new RelativeLayout.LayoutParams(size.x, (int)(50 * density));
                    if (footerAdViewIcon == null) {
                        footerAdViewIcon = new FluctView(me,"YOUR_FLUCT_FOOTER_MEDIA_ID");
                        // The top margin is a percentage of the display height, truncated to an
                        // int. For example, 1184 gives (int)828.8 = 828, 2392 at 69% gives 1650,
                        // and 1920 at 72% gives 1382.
                        if (size.y == 1184) {
                            paramFooterIcon.topMargin = (int) (size.y / 100.0 * 70.0);
                        } else if (size.y == 1776) {
                            paramFooterIcon.topMargin = (int) (size.y / 100.0 * 70.0);
                        } else if (size.y == 2392) {
                            paramFooterIcon.topMargin = (int) (size.y / 100.0 * 69.0);
                        } else {
                            paramFooterIcon.topMargin = (int) (size.y / 100.0 * 72.0);
                        }
                        adRelativeLayout.addView(footerAdViewIcon, paramFooterIcon);
                    } else  {
                        footerAdViewIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * GONE removes both icons from layout, unlike the banner, which onStopAdstir only makes
     * invisible.
     */
    public static void onStopIconAdstir() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewIcon != null) {
                    adViewIcon.setVisibility(View.GONE);
                }
                if (footerAdViewIcon != null) {
                    footerAdViewIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    //インタースティシャル広告表示
    public static void onStartInterstitial() {
        Log.d(me.getClass().getSimpleName(), "onStartInterstitial called");
        // Depends on onCreate having built the interstitial.
        interstitial.showIntersitialAd();
    }

    public static void onStartApplipromotion() {
        Intent intent = new Intent(me, AMoAdSdkWallActivity.class);
        intent.putExtra("appKey", "YOUR_AMOAD_APP_KEY");
        me.startActivity(intent);
    }

    public static String onTest() {
        return "接続中...";
    }

    /**
     * Every call creates a new non-cancelable spinner and replaces loadingIndicator. The user
     * cannot dismiss it, so only onHideIndicator or onRemoveIndicator closes it.
     */
    public static void onShowIndicator(final String message) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator = new ProgressDialog(me);
                loadingIndicator.setCancelable(false);
                loadingIndicator.setMessage(message);
                loadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingIndicator.show();
            }
        });
    }

    public static void onHideIndicator() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses whichever dialog loadingIndicator refers to when this runs, which is
                // the most recently shown one.
                loadingIndicator.dismiss();
            }
        });
    }

    public static final String shareIndicator = "投稿処理中...";
    public static final String saveImage = "画像保存中...";

    /**
     * Starts a Facebook photo post. With no active session it restores the saved one or creates a
     * new one. A cached token opens silently and the post continues in onSessionStateChange, an
     * unopened session goes through doFacebookLogin, and an open session publishes at once.
     */
    public static void onShareFacebook(String shareText, String shareImagePath) {
        // Clears any pending flag left behind by an earlier cancelled login, so that only this
        // request can trigger a post.
        mSharePending = false;
        mShareText = shareText;
        mShareImagePath = shareImagePath;
        Session session = Session.getActiveSession();
        if (session == null ) {
            if (mSavedInstanceState != null) {
                session = Session.restoreSession(me, null, me.statusCallback, mSavedInstanceState);
            }
            if (session == null) {
                session = new Session(me);
            }
            Session.setActiveSession(session);
            // A loaded token can open without UI. The return hands the rest of the flow to the
            // status callback.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                mSharePending = true;
                session.openForRead(new Session.OpenRequest(me).setCallback(me.statusCallback));
                return;
            }
        }
       if (!session.isOpened()){
            me.doFacebookLogin();
            } else {
            me.executePublish();
        }

    }

    /**
     * Opens the active session for read with mSharePending set, so that the successful open
     * triggers executePublish from onSessionStateChange.
     */
    private void doFacebookLogin() {
        Session session = Session.getActiveSession();
        Log.d(getClass().getSimpleName(), "doFacebookLogin: session state is " + session.getState() +
                                          ", isOpend:" + session.isOpened() +
                                          ", isClosed:" + session.isClosed());
        if (!session.isOpened()) {
            // A closed session is replaced with a fresh one and made active before the open is
            // attempted.
            if (session.isClosed()) { // セッションが完全に無効な状態
                session = new Session(me);
                Session.setActiveSession(session); // セッションを設定しなおす
            }
            mSharePending = true;
            session.openForRead(new Session.OpenRequest(me).setCallback(statusCallback));
        } else {
            // Session for this app has already been created
            Session.openActiveSession(me, true, statusCallback);
        }
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Returns false when there is no session, which executePublish treats as needing a
        // permission request.
        return session != null && session.getPermissions().contains("publish_actions");
    }


    /**
     * Posts when the session already has publish_actions. Otherwise it asks for the permission,
     * and the grant comes back as OPENED_TOKEN_UPDATED, which calls postFacebook. With no session
     * it does nothing.
     */
    private void executePublish() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (me.hasPublishPermission()) {
                me.postFacebook();
            } else {
                 session.requestNewPublishPermissions(new Session.NewPermissionsRequest(me, PERMISSIONS));
            }
        }
    }

    private void postFacebook() {
        // Shows the spinner and builds the upload request on the UI thread. The network work is
        // left to executeAsync.
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowIndicator(shareIndicator);
                Log.d(getClass().getSimpleName(), "postFacebook");
                File shareImageFile = new File(mShareImagePath);
                Request request = null;
                try {
                    // Throws FileNotFoundException when the image path cannot be opened. That path
                    // hides the spinner, shows the failure toast and sends no request.
                    request = Request.newUploadPhotoRequest(Session.getActiveSession(), shareImageFile, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            AppActivity.this.showPublishResult(response.getError());
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                    onHideIndicator();
                    showToast("Facebook投稿失敗");
                    return;
                }

                // Adding the message to the request parameters makes the shared text travel as the
                // photo's caption.
                Bundle params = request.getParameters();
                params.putString("message", mShareText);
                request.executeAsync();

            }
        });
    }

    /**
     * Always hides the spinner. Only a post without an error reports success to native code
     * through cbShare(0) before its toast.
     */
    private void showPublishResult(FacebookRequestError error) {
        Log.d(getClass().getSimpleName(), "showPublishResult");
        onHideIndicator();
        if (error == null) {
             cbShare(0);
            showToast("Facebook投稿完了");
        } else {
             showToast("Facebook投稿失敗");
        }

    }

    // ================================================================
    // Twitter用あれこれ
    // ================================================================
    public static void onShareTwitter(final String shareText, final String shareImagePath) {
        // Without a stored access token, the share data is handed to the OAuth activity so that it
        // can post after authorization. Otherwise the tweet is sent on a background thread.
        if (! TwitterUtils.hasAccessToken(me)) {
            Intent intent = new Intent(me, TwitterOAuthActivity.class);
            TwitterOAuthActivity.setShareData(shareText, shareImagePath);
            me.startActivity(intent);
        } else {
            onShowIndicator(shareIndicator);
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    boolean result;
                    try {
                        StatusUpdate status = new StatusUpdate(params[0]);
                        final File file = new File(shareImagePath);
                        // The image is attached only when a file exists at the given path.
                        if (file.exists()) {
                            status.media(file);
                        } else {
                            status.media(null);
                        }
                        Twitter twitter = TwitterUtils.getTwitterInstance(me);
                        twitter.updateStatus(status);
                        result = true;
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        result = false;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Runs on the UI thread once the upload ends. It hides the spinner and calls
                    // cbShare(0) only on success.
                    onHideIndicator();
                    if (result) {
                        cbShare(0);
                        showToast("ツイート完了");
                    } else {
                        showToast("ツイート失敗");
                    }
                }
            };
            task.execute(shareText);
        }
    }



    // ================================================================
    // 画像保存
    // ================================================================
    public static void onSaveImageToPhotos(String shareImagePath) {
        // Copies the image into a breastcat folder on external storage, re-encodes it as PNG and
        // registers it in the media store. The file work runs on the calling thread, and only the
        // spinner and toasts are posted to the UI thread.
        try {
            onShowIndicator(saveImage);
            FileInputStream fis = new FileInputStream(shareImagePath);
            FileChannel fcin = fis.getChannel();

            // externalStorageDirectoryを取得。
            File saveDir = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/breastcat/");
            // mkdir creates only the last directory level, under the external storage root.
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }

            Date now = new Date();
            SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Produces a name such as yyyyMMdd_HHmmss.png, which is 15 characters before the
            // extension. Two saves in the same second get the same name, and the later
            // FileOutputStream truncates and overwrites the earlier file.
            String savedImagePath = saveDir.getAbsolutePath() + "/" + fileNameFormat.format(now) + ".png";

            FileOutputStream out = new FileOutputStream(savedImagePath);
            FileChannel fcout = out.getChannel();

            try {
                // The raw copy comes first so that decodeFile can read the image from its new
                // path.
                fcin.transferTo(0, fcin.size(), fcout);
            } finally {
                fcin.close();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(savedImagePath);
            // The re-encoded image replaces the copied bytes instead of following them.
            fcout.truncate(0);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

            fcout.close();
            out.close();
            fis.close();

            // The file is registered only after its streams are closed, so the media store sees
            // the finished PNG.
            registAndroidDB(savedImagePath);
            onHideIndicator();
            showToast("保存成功");

        } catch (Exception e) {
            onHideIndicator();
            showToast("保存失敗");
        }

    }

    // ================================================================
    // 通知管理
    // ================================================================
    public static void onInitNotification() {
    }

    /**
     * Schedules one broadcast to LocalNotificationReceiver after a delay in seconds. Registering
     * the same tag again replaces the earlier alarm and its message.
     */
    public static void onRegisterNotificationOnce(float intervalTillNext, String notiText, int tag) {
        PendingIntent sender = getPendingIntent(notiText, tag);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The float delay is truncated to whole seconds, so 90.7 gives 90, and is added to the
        // current wall-clock time.
        calendar.add(Calendar.SECOND, (int)intervalTillNext);

        AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * Cancels tags 1 through tagMax-1. Tag 0 is never cancelled here, and a tagMax of 1 or less
     * cancels nothing. Example: tagMax 5 cancels tags 1, 2, 3 and 4.
     */
    public static void onCancelAll(int tagMax) {
        for (int tag = 1; tag < tagMax; tag++) {
            PendingIntent sender = getPendingIntent(null, tag);
            AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
            // PendingIntent matching ignores extras, so the null message still finds the alarm
            // registered for the same tag.
            am.cancel(sender);
        }
    }
    /**
     * The tag is both the PendingIntent request code and the notification_id extra.
     * FLAG_UPDATE_CURRENT overwrites the extras of an existing intent with the same tag.
     */
    private static PendingIntent getPendingIntent(String message, int tag) {
        Intent intent = new Intent(me.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id", tag);
        intent.putExtra("message", message);
        return PendingIntent.getBroadcast(me, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    // ================================================================
    // Indicator 非表示
    // ================================================================
    public static void onRemoveIndicator() {
        // Unlike onHideIndicator, this dismisses on the calling thread and also clears the
        // reference.
        loadingIndicator.dismiss();
        loadingIndicator = null;
    }

    // ================================================================
    // ブラウザを立ち上げる
    // ================================================================
    public static void onLaunchBrowser(String url) {
        me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ================================================================
    // アプリレビュー用
    // ================================================================
    private static native void cbReview(int type);
    /**
     * Shows a non-cancelable rating dialog and reports the choice to native code: 0 for btnC, 1
     * for btnR and 2 for btnN.
     */
    public static void showMsgReview(String title, String text,
                                     String btnC, String btnR, String btnN) {
        me.mAlertDialogBuilder = new AlertDialog.Builder(me);
        me.mAlertDialogBuilder.setTitle(title);
        me.mAlertDialogBuilder.setMessage(text);
        me.mAlertDialogBuilder.setPositiveButton(btnC, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cbReview(0);
            }
        });
        // A non-empty btnN gives three buttons, with btnR as the neutral one. Without it, btnR
        // becomes the negative button but still reports 1.
        if ((btnN != null) && (btnN.length() > 0)) {
            me.mAlertDialogBuilder.setNeutralButton(btnR, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cbReview(1);
                }
            });
            me.mAlertDialogBuilder.setNegativeButton(btnN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cbReview(2);
                }
            });
        } else {
            me.mAlertDialogBuilder.setNegativeButton(btnR, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cbReview(1);
                }
            });
        }
        me.mAlertDialogBuilder.setCancelable(false);
        // The builder is filled on the calling thread and kept in the shared field. The dialog is
        // built and shown from that field on the UI thread.
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                me.mAlertDialogBuilder.create().show();
            }
        });
    }
    // ================================================================
    // アラート表示
    // ================================================================
    public static void showMsg(final String text) {
        // Shows a single-button message. The OK button has no listener, so it only closes the
        // dialog.
        me.mAlertDialogBuilder = new AlertDialog.Builder(me);
        me.mAlertDialogBuilder.setMessage(text);
        me.mAlertDialogBuilder.setPositiveButton("OK", null);
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                me.mAlertDialogBuilder.create().show();
            }
        });
    }

    // ================================================================
    // OpenURL
    // ================================================================
    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        me.startActivity(i);
    }

    // ================================================================
    // Toast表示
    // ================================================================
    public static void showToast(String text) {
        // The text travels through me.toastMsg, and the runnable reads it when it runs on the UI
        // thread.
        me.toastMsg = text;
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(me, me.toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ================================================================
    // 保存した画像をメディアDBに登録
    // ================================================================
    public static void registAndroidDB(String fileName) {
        // Inserts a MediaStore row holding the PNG MIME type and the file's absolute path, so that
        // gallery apps can list the saved image.
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = me.getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, fileName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reports a successful share to native code without posting anything.
     */
    public static void onShareApp() {
        cbShare(0);
    }


    // ================================================================
    // テキスト編集ボックス
    // ================================================================
    public static void initTextField(final float x, final float y, final float w, final float h, final String hintMessage) {
        // Only the first call builds the box. Later calls, including ones with other positions or
        // hints, are ignored while mShareTextField is set.
        if (me.mShareTextField == null) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    me.mLayout = new RelativeLayout(me);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay layout sits above the GL view and holds only the text field.
                    me.addContentView(me.mLayout, param);
                    me.mShareTextField = new EditText(me);
                    me.mShareTextField.setTextSize(14);
                    setupTxtBox(me.mShareTextField, x, y, w, h);
                    me.mShareTextField.setHint(hintMessage);
                    // A touch on the overlay closes the keyboard. Returning false lets the touch
                    // continue to other views.
                    me.mLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if ((me.mLayout != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                                InputMethodManager inputMethodManager = (InputMethodManager) me.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            return false;
                        }
                    });
                    // Starts hidden, and setTextFieldVisible shows it.
                    me.mLayout.setVisibility(View.INVISIBLE);
                }

            });
        }
    }
    /**
     * Assumes initTextField's runnable has already created mLayout.
     */
    public static void setTextFieldVisible(final boolean visible) {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    me.mLayout.setVisibility(View.VISIBLE);
                } else {
                    me.mLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    public static String getTextFieldString() {
        // Reads the field directly on the calling thread rather than through runOnUiThread.
        return me.mShareTextField.getText().toString();
    }
    public static void setTextFieldString(final String text) {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                me.mShareTextField.setText(text);
            }
        });
    }

    /**
     * Adds the transparent, top-left-aligned field to mLayout at raw pixel coordinates, without
     * density scaling. It does nothing when mLayout is null.
     */
    private static void setupTxtBox(EditText editText, float x, float y, float w, float h) {
        if (me.mLayout != null) {
            RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams((int)w, (int)h);
            editParam.setMargins((int)x, (int)y, 0, 0);
            me.mLayout.addView(editText, editParam);
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The mask strips IME option flags, so only the action itself is compared.
                    // Next and Done both hide the overlay.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                            me.mLayout.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the default editor handling of the action in place.
                    return false;
                }
            });
        }
    }

    /**
     * Returns the installed version name, or an empty string when the package lookup fails.
     */
    private static String getVerString() {
        PackageManager pm = me.getPackageManager();
        String verName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(me.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static void onSetIconAdstirPos (float posX, float posY) {
        iconAdX = posX;
        iconAdY = posY;
    }

    /**
     * Scans every installed application for an exact package-name match. A null packageName throws
     * NullPointerException from equals.
     */
    public static boolean isInstalledApp(String packageName) {
        boolean installed   = false;
        PackageManager pm = me.getPackageManager();
        List<ApplicationInfo> plist = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : plist) {
            if (packageName.equals(ai.packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Closes the soft keyboard for the text field. This needs initTextField to have created the
     * field.
     */
    public static void deleteKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) me.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // アプリ再起動
    public void executeRestartApp() {
        // Relaunches this activity with its own launching intent. The transition overrides and the
        // NO_ANIMATION flag make the relaunch happen with no animation.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    public static void restartApp() {
        // Restarts only on versions below Lollipop. On Lollipop and later the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            me.executeRestartApp();
        }
    }

    /**
     * On a back-key press, shows an exit confirmation. Checking ACTION_DOWN means the key-up event
     * does not open a second dialog, and OK finishes the activity through me.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //戻るボタンを押下すると終了確認ダイアログを表示する。
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            new AlertDialog.Builder(this)
                    .setTitle("ちちねこの終了")
                    .setMessage("ちちねこを終了してもよろしいですか？")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppActivity.me.finish();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 何もしない
                                }
                            }).show();
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Routes every Facebook session callback into onSessionStateChange on the enclosing activity.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            AppActivity.this.onSessionStateChange(session, state, exception);
        }
    }

    /**
     * Implemented in native code. It is called with 0 after a successful Facebook post or tweet,
     * and from onShareApp.
     */
    private static native void cbShare(int type);

    /**
     * Receives Fluct interstitial status codes and takes no action for any of them.
     */
    private final  class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {

        @Override
        public void onReceiveAdInfo(int status) {
            switch (status) {
                default:
                    break;
            }
        }


    }


}
