/*
 * Stand-in for the Facebook SDK 3.x Request (a sign-in service's Graph API, not rebuilt here).
 * Nothing is sent anywhere: executeAsync reads the photo and completes later on the main thread,
 * with an error when the session may not publish or the photo is empty, as Facebook answers, and
 * logs what was posted (tag FacebookStandIn).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final File photo;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, File photo, Callback callback) {
        this.session = session;
        this.photo = photo;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(session, file, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * executeAsync returns nothing here, unlike the SDK, which returns the RequestAsyncTask it
     * starts; the photo is also read on the main thread inside the posted runnable, where the SDK
     * uploads on a background task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response(upload()));
            }
        });
    }

    private FacebookRequestError upload() {
        if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
            return new FacebookRequestError(200, "(#200) Requires extended permission: publish_actions");
        }
        byte[] data;
        try {
            data = Files.readAllBytes(photo.toPath());
        } catch (IOException e) {
            return new FacebookRequestError(324, "(#324) Requires upload file: " + e.getMessage());
        }
        if (data.length == 0) {
            return new FacebookRequestError(324, "(#324) Requires upload file");
        }
        Log.i("FacebookStandIn", "photo " + photo.getName() + " (" + data.length + " bytes) posted with message: "
                + parameters.getString("message"));
        return null;
    }
}
