/*
 * Stand-in for the fluct SDK's interstitial ad (an ad service, not rebuilt here). showIntersitialAd
 * shows a plain placeholder dialog, a solid colour with the word AD, and reports the status to the
 * callback; it fetches nothing.
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

public class FluctInterstitial {
    /** The status reported when the placeholder is shown. */
    public static final int SHOW = 0;

    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int status);
    }

    private final Activity mActivity;
    private FluctInterstitialCallback mCallback;

    public FluctInterstitial(Activity activity, String mediaId) {
        mActivity = activity;
    }

    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        mCallback = callback;
    }

    public void showIntersitialAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView ad = new TextView(mActivity);
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setGravity(Gravity.CENTER);
                ad.setBackgroundColor(0xFFEF6C00);
                Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(ad);
                dialog.show();
                if (mCallback != null) {
                    mCallback.onReceiveAdInfo(SHOW);
                }
            }
        });
    }
}
