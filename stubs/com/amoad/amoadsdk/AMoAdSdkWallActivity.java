/*
 * Stand-in for the AMoAd SDK's app promotion wall (an ad service, not rebuilt here): an activity
 * that shows a plain placeholder, a solid colour with the word AD and the appKey it was opened
 * with, and fetches nothing.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView wall = new TextView(this);
        wall.setText("AD\n" + getIntent().getStringExtra("appKey"));
        wall.setTextColor(Color.WHITE);
        wall.setGravity(Gravity.CENTER);
        wall.setBackgroundColor(0xFF00838F);
        setContentView(wall);
    }
}
