/*
 * Passes scheduling to a new NotificationAlertActivity's onReceive with a boot-completed intent,
 * then stops itself by startId and asks not to be restarted if killed.
 */
package com.galvolio.readquran.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvolio.readquran.utils.NotificationAlertActivity;

/**
 * Schedules the daily chapter alarm through NotificationAlertActivity's boot branch, then stops.
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new NotificationAlertActivity().onReceive(this, new Intent(Intent.ACTION_BOOT_COMPLETED));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
