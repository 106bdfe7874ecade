/*
 * Stand-in for the Zucks measurement SDK (an ad service, not rebuilt here): it takes the
 * conversion call and sends nothing.
 */
package jp.co.zucks.android.zucksmeasure.sdk;

import android.content.Context;

public class ZucksMeasureWebExecute {
    private static final ZucksMeasureWebExecute INSTANCE = new ZucksMeasureWebExecute();

    public static ZucksMeasureWebExecute getInstance() {
        return INSTANCE;
    }

    public void setConversion(Context context, String programId, String securityKey) {
    }
}
