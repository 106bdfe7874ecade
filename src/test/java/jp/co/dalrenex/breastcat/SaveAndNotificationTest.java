/*
 * Checks saving a picture to the gallery and the local notification path. onSaveImageToPhotos
 * should copy the file into a "breastcat" folder on external storage, under a name shaped like a
 * timestamp, and register it with MediaStore. onRegisterNotificationOnce schedules AlarmManager
 * alarms, and LocalNotificationReceiver turns their broadcasts into notifications; onCancelAll
 * removes the alarms.
 */
package jp.co.dalrenex.breastcat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

public class SaveAndNotificationTest extends AppTestBase {
    @Test
    public void savedImageLandsInTheFolderAndTheMediaStore() throws Exception {
        File source = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A real 4x4 PNG is written to the cache so the save has a valid image to copy.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppActivity.onSaveImageToPhotos(source.getPath());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "breastcat").listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, six digits and .png.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.png"));
        // The bytes are identical, so the image is copied as it is, not decoded and encoded again.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved[0].toPath()));
        List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // The MediaStore row's DATA column holds the absolute path of the copy.
        assertEquals(saved[0].getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void missingImageFailsAndSavesNothing() {
        AppActivity.onSaveImageToPhotos(new File(activity.getCacheDir(), "missing.png").getPath());
        assertEquals("保存失敗", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "breastcat").listFiles();
        // listFiles gives null when the folder does not exist, so both null and an empty folder
        // mean nothing was saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void notificationsAreScheduledShownAndCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        AppActivity.onRegisterNotificationOnce(60.9f, "ごはんだよ", 1);
        AppActivity.onRegisterNotificationOnce(3600f, "あそぼ", 2);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // 60.9 s is expected at now + 60000 ms within 200 ms, so the fraction is dropped, not
        // rounded: 60900 ms would be 900 ms off.
        assertEquals(now + 60000, scheduled.get(0).getTriggerAtMs(), 200);
        assertEquals(now + 3600000, scheduled.get(1).getTriggerAtMs(), 200);

        // send fires the alarm's PendingIntent, and idling delivers the broadcast to
        // LocalNotificationReceiver, which posts it under id 1, the third argument of the first
        // registration.
        scheduled.get(0).operation.send();
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("ごはんだよ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is the app_name string that LocalNotificationReceiver uses.
        assertEquals("ちちねこ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        AppActivity.onCancelAll(3);
        // Both alarms, registered with ids 1 and 2, are gone.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
