/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt here). Signing in and
 * asking for permissions are granted at once and nothing is sent anywhere. As the real SDK does,
 * it caches the token and the granted permissions in the app's SharedPreferences, so that a later
 * start finds them (CREATED_TOKEN_LOADED), and it calls the status callbacks on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final String CACHE = "com.facebook.SessionTokenCache";
    private static final String TOKEN = "token";
    private static final String PERMISSIONS = "permissions";
    private static final String STATE = "state";
    private static final String SAVED_SESSION = "com.facebook.Session";
    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String token;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences cache = this.context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        token = cache.getString(TOKEN, null);
        if (token != null) {
            permissions.addAll(Arrays.asList(TextUtils.split(cache.getString(PERMISSIONS, ""), ",")));
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored here, so a session is always made active and opened; the SDK, given
     * false and no cached token, opens nothing and returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            Bundle saved = new Bundle();
            saved.putString(STATE, session.state.name());
            saved.putString(TOKEN, session.token);
            saved.putStringArrayList(PERMISSIONS, new ArrayList<String>(session.permissions));
            bundle.putBundle(SAVED_SESSION, saved);
        }
    }

    /**
     * cachingStrategy is ignored; the session always uses its own SharedPreferences cache, where
     * the SDK uses the given caching strategy.
     */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        Bundle saved = bundle.getBundle(SAVED_SESSION);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved.getString(STATE));
        session.token = saved.getString(TOKEN);
        session.permissions.clear();
        session.permissions.addAll(saved.getStringArrayList(PERMISSIONS));
        session.addCallback(callback);
        return session;
    }

    /** Signs in with read permission: granted at once. */
    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        if (token == null) {
            token = UUID.randomUUID().toString();
            permissions.add("public_profile");
        }
        cacheToken();
        setState(SessionState.OPENED);
    }

    /** Asks for more permissions: granted at once. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        cacheToken();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void cacheToken() {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
                .putString(TOKEN, token)
                .putString(PERMISSIONS, TextUtils.join(",", permissions))
                .apply();
    }

    private void setState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> toCall = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : toCall) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
