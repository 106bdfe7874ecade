/*
 * Turns a scheduled broadcast into a status bar notification that opens AppActivity when tapped.
 * The broadcast's "notification_id" and "message" extras give the notification's id and text, and
 * the title is always the app name. On Android 8 and later a channel is created first, because a
 * notification posted to a channel that does not exist is not shown.
 */
package jp.co.dalrenex.breastcat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// ================================================================
// ローカル通知: onRegisterNotificationOnce のアラームから届くブロードキャストを通知にする
// ================================================================
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "breastcat";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0. The id is both the PendingIntent request code and the
        // notification id, so a second broadcast with the same id replaces the first notification
        // instead of adding another.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        String appName = context.getString(R.string.app_name);

        // 通知をタップするとゲームを開く
        Intent launch = new Intent(context, AppActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel with this id is kept, so calling this on every broadcast creates
            // the channel only once.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }
}
