/*
 * Stand-in for the fluct SDK's FluctView (an ad service, not rebuilt here): a plain placeholder
 * view, a solid colour with the word AD, that fetches nothing.
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class FluctView extends TextView {
    public FluctView(Context context) {
        this(context, null);
    }

    public FluctView(Context context, String mediaId) {
        super(context);
        setText("AD");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // The banner (no media id) and the icon ads (with one) are told apart by colour.
        setBackgroundColor(mediaId == null ? 0xFFC62828 : 0xFF6A1B9A);
    }

    /** Releases the ad; a destroyed view leaves its parent. */
    public void destroy() {
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
