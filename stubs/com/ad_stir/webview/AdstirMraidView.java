/*
 * Stand-in for the AdStir SDK's AdstirMraidView (an ad service, not rebuilt here): a plain placeholder view,
 * a solid colour with the word AD, that fetches nothing.
 */
package com.ad_stir.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdstirMraidView extends TextView {
    public AdstirMraidView(Context context) {
        super(context);
        setText("AD");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF1565C0);
    }
}
