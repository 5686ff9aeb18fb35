package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Cast remote display service, doing the host's part for the callbacks zzy and
 * zzaa: new notification settings are applied later through a posted zzy, and stopping hands the
 * stop Task to a zzaa. Stopping succeeds only while a remote display is held. No device is cast
 * to.
 */
public class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplay";

    private final Handler handler = new Handler(Looper.getMainLooper());
    Display display;
    NotificationSettings notificationSettings;

    public static class NotificationSettings {
    }

    public void startRemoteDisplay(Display remoteDisplay) {
        display = remoteDisplay;
    }

    public void updateNotificationSettings(NotificationSettings settings) {
        handler.post(new zzy(this, settings));
    }

    public void stopRemoteDisplay() {
        new Task<Void>(display != null).addOnCompleteListener(new zzaa(this));
    }

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$4300(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$5200(CastRemoteDisplayLocalService service, Display remoteDisplay) {
        service.display = remoteDisplay;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
