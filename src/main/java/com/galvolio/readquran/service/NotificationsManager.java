/*
 * Keeps one notification per download, keyed by NotifyID, and writes the download to Database1 on
 * each update. Tapping the notification opens DownloadManager with that NotifyID.
 */
package com.galvolio.readquran.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galvolio.readquran.R;

/**
 * Shows a download's state in its own notification (id NotifyID, opening DownloadManager) and
 * stores it, so the manager's list follows it. A deleted download (status 4) loses both.
 */
public class NotificationsManager {
    Context ctx;
    Database1 db;
    NotificationManager nm;

    public NotificationsManager(Context ctx, Database1 db) {
        this.ctx = ctx;
        this.db = db;
        nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void updateNotification(DownloadService.State state) {
        // The -1 leaves out the progress bar; the service uses this form for finished, stopped and
        // error states.
        updateNotification(state, -1);
    }

    public void updateNotification(DownloadService.State state, int percent) {
        Download d = state.download;
        // A deleted download returns before the database write, so its row keeps the last status
        // stored.
        if (d.Status == 4) {
            nm.cancel(d.NotifyID);
            return;
        }
        db.UpdateDownload(d);
        Intent intent = new Intent(ctx, DownloadManager.class);
        intent.putExtra("NotifyID", d.NotifyID);
        // Using NotifyID as the request code gives each download its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes an existing one's extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, d.NotifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(d.Title)
                .setContentText(d.TStatus)
                .setContentIntent(pi)
                .setOngoing(d.Status == 0 || d.Status == 5);
        if (percent >= 0) builder.setProgress(100, percent, false);
        nm.notify(d.NotifyID, builder.build());
    }
}
