/*
 * Drives AppActivity's static entry points on the activity that AppTestBase launches, then checks
 * what they produce: views in the window, dialogs, toasts, started intents, and lines logged under
 * the native tag. Views are found by walking the decor view. Dialogs come from ShadowDialog,
 * usually after the main looper has been idled. The calls back to the game are read from
 * nativeLog. Each test begins with a fresh launch, so ads and dialogs from one test do not carry
 * into the next.
 */
package jp.co.dalrenex.breastcat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.voyagegroup.android.fluct.jar.FluctView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends AppTestBase {
    /**
     * The list is in depth-first layout order; the tests rely on the banner being at index 0 and
     * the icon ads following in the order they were started.
     */
    private List<FluctView> adViews() {
        return find(activity.getWindow().getDecorView(), FluctView.class);
    }

    /**
     * A view that matches is returned without searching its children, so a match nested inside
     * another match is missed; a view that neither matches nor is a group gives an empty list.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void startShowsTheGameViewAndStopDestroysTheAds() {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The package's launch intent resolves to AppActivity, so the manifest makes it the entry
        // point.
        assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(28, activity.getApplicationInfo().targetSdkVersion);
        activity.onActivityResult(1, AppActivity.RESULT_OK, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game view sits two levels below the content root: it is the first child of the
        // content's first child.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        AppActivity.onStartAdstir();
        AppActivity.onStartIconAdstir(0, 0);
        FluctView banner = adViews().get(0);
        // Pausing and stopping the activity both hides the banner and removes every ad view from
        // the window.
        controller.pause().stop();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(adViews().isEmpty());

        controller.restart().resume();
        AppActivity.onStartAdstir();
        assertEquals(1, adViews().size());
        // After a restart, onStartAdstir creates a new banner instead of reusing the destroyed
        // one.
        assertNotSame(banner, adViews().get(0));
    }

    @Test
    public void bannerSitsAtTheBottomAndHidesAndShowsAgain() {
        AppActivity.onStartAdstir();
        FluctView banner = adViews().get(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The banner is placed at the bottom through its top margin: for a 470 px display and a
        // banner height h, the top margin is 470 - h.
        assertEquals(height - params.height, params.topMargin);
        assertEquals("AD", banner.getText().toString());

        // Stopping only hides the banner; starting again shows the same view without adding a
        // second one.
        AppActivity.onStopAdstir();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AppActivity.onStartAdstir();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, adViews().size());
    }

    @Test
    public void iconAdsArePlacedByDisplayHeight() {
        // Default display: 470 px high, the last branch.
        AppActivity.onStartAdstir();
        AppActivity.onStartIconAdstir(0, 0);
        // Index 1 gives the second icon view, which ends up at list position 2, after the banner
        // and the first icon.
        AppActivity.onStartIconAdstir(1, 0);
        List<FluctView> ads = adViews();
        RelativeLayout.LayoutParams header = (RelativeLayout.LayoutParams) ads.get(1).getLayoutParams();
        RelativeLayout.LayoutParams footer = (RelativeLayout.LayoutParams) ads.get(2).getLayoutParams();
        assertEquals(42, header.leftMargin);
        assertEquals(50 + 43, header.topMargin);
        // (int) (470 / 100.0 * 72.0) = (int) 338.4 = 338, so the footer's top sits at 72 percent
        // of the display height, truncated.
        assertEquals((int) (470 / 100.0 * 72.0), footer.topMargin);
        AppActivity.onStopIconAdstir();
        assertEquals(View.GONE, ads.get(1).getVisibility());
        assertEquals(View.GONE, ads.get(2).getVisibility());
        // A negative index shows nothing, so the first icon stays GONE after onStopIconAdstir.
        AppActivity.onStartIconAdstir(-1, 0);
        assertEquals(View.GONE, ads.get(1).getVisibility());

        // 1776 px at density 3.
        RuntimeEnvironment.setQualifiers("w360dp-h592dp-xxhdpi");
        // The new qualifiers only apply to an activity built afterwards, so the app is launched
        // again.
        relaunch(null);
        AppActivity.onStartAdstir();
        AppActivity.onStartIconAdstir(0, 0);
        AppActivity.onStartIconAdstir(1, 0);
        ads = adViews();
        header = (RelativeLayout.LayoutParams) ads.get(1).getLayoutParams();
        footer = (RelativeLayout.LayoutParams) ads.get(2).getLayoutParams();
        assertEquals(205, header.topMargin);
        // 360 dp at density 3 is 1080 px, the whole display width.
        assertEquals(1080, footer.width);
        // 72 percent of 1776 would be 1278, so this display height takes a different placement
        // than the default one.
        assertEquals(1243, footer.topMargin);
    }

    @Test
    public void interstitialShowsThePlaceholder() {
        AppActivity.onStartInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is checked without idling, so onStartInterstitial shows it at once.
        assertTrue(dialog.isShowing());
        assertEquals("AD", find(dialog.getWindow().getDecorView(), TextView.class).get(0).getText().toString());
    }

    @Test
    public void applipromotionOpensTheWallWithItsAppKey() {
        AppActivity.onStartApplipromotion();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMoAdSdkWallActivity.class.getName(), intent.getComponent().getClassName());
        // The app key reaches the wall activity as the "appKey" extra.
        assertEquals("YOUR_AMOAD_APP_KEY", intent.getStringExtra("appKey"));
    }

    @Test
    public void indicatorShowsHidesAndIsRemoved() {
        assertEquals("接続中...", AppActivity.onTest());
        AppActivity.onShowIndicator("読み込み中");
        ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        assertEquals("読み込み中", shadowOf(indicator).getMessage().toString());
        AppActivity.onHideIndicator();
        // onHideIndicator dismisses the dialog; the second round checks that onRemoveIndicator
        // does the same.
        assertFalse(indicator.isShowing());

        AppActivity.onShowIndicator("読み込み中");
        indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppActivity.onRemoveIndicator();
        assertFalse(indicator.isShowing());
    }

    @Test
    public void browserAndOpenUrlStartAViewIntent() {
        AppActivity.onLaunchBrowser("https://example.com/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/a"), intent.getData());
        AppActivity.openURL("https://example.com/b");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/b"), intent.getData());
    }

    private static AlertDialog latestAlert() {
        // Idles first because the dialogs in these tests only appear once the main looper has run.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so that work posted by the listener, such as the call logged for
        // the game, has happened before anything is asserted.
        idle();
    }

    @Test
    public void reviewDialogReportsTheButtonToTheGame() {
        AppActivity.showMsgReview("レビュー", "お願いします", "する", "しない", "");
        AlertDialog dialog = latestAlert();
        // An empty third label leaves the neutral button hidden, which gives a two-button dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // In the two-button form the negative button reports 1; in the three-button form below it
        // reports 2, and the positive button reports 0. The check looks for a substring in the
        // whole log.
        assertTrue(nativeLog().contains("cbReview(1)"));

        AppActivity.showMsgReview("レビュー", "お願いします", "する", "あとで", "しない");
        dialog = latestAlert();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(nativeLog().contains("cbReview(2)"));
        AppActivity.showMsgReview("レビュー", "お願いします", "する", "あとで", "しない");
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(nativeLog().contains("cbReview(0)"));
    }

    @Test
    public void alertAndToastShowTheirText() {
        AppActivity.showMsg("こんにちは");
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertEquals("こんにちは", shadowOf(dialog).getMessage().toString());
        AppActivity.showToast("トースト");
        assertEquals("トースト", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppReportsSuccessToTheGame() {
        AppActivity.onShareApp();
        assertTrue(nativeLog().contains("cbShare(0)"));
    }

    @Test
    public void textFieldShowsTakesTextAndHidesOnDone() {
        AppActivity.initTextField(10, 20, 200, 40, "ひとこと");
        AppActivity.setTextFieldVisible(true);
        AppActivity.setTextFieldString("にゃー");
        assertEquals("にゃー", AppActivity.getTextFieldString());
        EditText field = find(activity.getWindow().getDecorView(), EditText.class).get(0);
        View layout = (View) field.getParent();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("ひとこと", field.getHint().toString());
        AppActivity.deleteKeyboard();

        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // IME_ACTION_DONE hides the field's parent layout; IME_ACTION_SEND, tried next, leaves it
        // visible.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        AppActivity.setTextFieldVisible(true);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void appInfoGivesTheVersionAndInstalledPackages() throws Exception {
        // getVerString is private and static, so the test reaches it by reflection and invokes it
        // with a null receiver.
        Method getVerString = AppActivity.class.getDeclaredMethod("getVerString");
        getVerString.setAccessible(true);
        assertEquals("1.0", getVerString.invoke(null));
        // The app's own package counts as installed; an unknown one does not.
        assertTrue(AppActivity.isInstalledApp("jp.co.dalrenex.breastcat"));
        assertFalse(AppActivity.isInstalledApp("com.example.notinstalled"));
    }

    @Test
    public void restartFinishesAndStartsTheAppAgain() {
        AppActivity.restartApp();
        // restartApp alone does not finish the activity. executeRestartApp then finishes it and
        // starts AppActivity again with FLAG_ACTIVITY_NO_ANIMATION set.
        assertFalse(activity.isFinishing());
        activity.executeRestartApp();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void backKeyAsksBeforeFinishing() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestAlert();
        assertFalse(activity.isFinishing());
        assertEquals("ちちねこの終了", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the dialog and keeps the activity running; the positive one,
        // next, finishes it.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
