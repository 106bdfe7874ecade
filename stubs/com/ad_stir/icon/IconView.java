/*
 * Stand-in for the AdStir SDK's IconView (an ad service, not rebuilt here): a plain placeholder view,
 * a solid colour with the word AD, that fetches nothing.
 */
package com.ad_stir.icon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class IconView extends TextView {
    public IconView(Context context) {
        super(context);
        setText("AD");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF2E7D32);
    }
}
