/*
 * Service that queues downloads on one worker thread so they run one after another. onStartCommand
 * turns each action into database work and a call to start, or into stop flags on the running
 * download's State. start marks the download waiting, records its State in states and queues a
 * task that may first convert it through Server and then calls fetch. fetch streams the file and
 * reports progress and the final status through NotificationsManager, which also writes each
 * status back to Database1.
 */
package com.galvolio.readquran.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvolio.readquran.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads one after another. Actions: "NewDownload" (from QuranActivity), and from
 * DownloadManager "SR" (stop a running download, start a stopped one), "Delete",
 * "Redl" (fetch again) and "RN" (remove the download's notification). A download without an http
 * URL is first converted from its VideoID by Server.
 */
public class DownloadService extends Service {

    /** A download in this service's hands, with the flags that stop it. */
    public static class State {
        public Download download;
        Server server;
        /**
         * Written on the main thread by onStartCommand and read by the worker between reads, hence
         * volatile.
         */
        volatile boolean Cancel, Delete;

        State(Download download) {
            this.download = download;
        }
    }

    /**
     * Holds the downloads queued or running, keyed by NotifyID. Entries are removed on the worker
     * thread while the main thread reads them, so the map has to be concurrent.
     */
    final Map<Integer, State> states = new ConcurrentHashMap<>();
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    Database1 db;
    NotificationsManager mgr;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new Database1(this);
        mgr = new NotificationsManager(this, db);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getStringExtra("Action");
        int id = intent.getIntExtra("NotifyID", -1);
        State state = states.get(id);
        if ("NewDownload".equals(action)) {
            Download d = new Download();
            d.Title = intent.getStringExtra("title");
            d.FileName = intent.getStringExtra("fileName");
            d.URL = intent.getStringExtra("downloadUrl");
            d.VideoID = intent.getStringExtra("videoID");
            d.Quality = intent.getStringExtra("quality");
            // Stored first so the download has its NotifyID before start uses it as the map key.
            db.AddDownload(d);
            start(d);
        } else if ("SR".equals(action) || "Delete".equals(action)) {
            boolean delete = "Delete".equals(action);
            // When the download is neither queued nor running, SR restarts it from its database
            // row, while Delete only removes its notification below.
            if (state == null) {
                if (!delete) start(db.GetDownload(id));
            } else if (delete || state.download.Status != -1) {
                // A waiting download is already resumed; any other in this service's hands stops.
                state.Delete = delete;
                // Cancel is written after Delete, and because Cancel is volatile, a worker that
                // sees it true also sees the Delete value set just before.
                state.Cancel = true;
                // A download that is still converting is stopped through its Server's own flags.
                if (state.server != null) {
                    state.server.Delete = delete;
                    state.server.Cancel = true;
                }
            }
            if (delete) mgr.nm.cancel(id);
        } else if ("Redl".equals(action)) {
            // Runs only when the download is not already in states, so one file never gets two
            // workers.
            if (state == null) start(db.GetDownload(id));
        } else if ("RN".equals(action)) {
            mgr.nm.cancel(id);
        }
        return START_NOT_STICKY;
    }

    void start(Download d) {
        if (d == null) return;
        final State state = new State(d);
        // A missing URL, or one that does not start with http, means the file must first be
        // converted from its VideoID.
        if (d.URL == null || !d.URL.startsWith("http")) state.server = new Server(this, mgr, state);
        d.Status = -1;
        d.TStatus = getString(R.string.Waiting);
        db.UpdateDownload(d);
        // Registered before the task is queued, so an SR or Delete that arrives while it waits
        // finds its State.
        states.put(d.NotifyID, state);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When GetMP3 returns false the task ends without fetching. A download
                    // cancelled before conversion skips it, and fetch then records it as stopped.
                    if (state.server != null && !state.Cancel && !state.server.GetMP3()) return;
                    fetch(state);
                } catch (Exception e) {
                    d.Status = 2;
                    // Any failure, a non-200 reply included, ends as status 2 with the exception's
                    // message.
                    d.TStatus = getString(R.string.Error) + ": " + e.getMessage();
                    mgr.updateNotification(state);
                } finally {
                    // Always runs, so a later Redl or SR can start this download again.
                    states.remove(d.NotifyID);
                }
            }
        });
    }

    /** Fetches the download's URL into its FileName, reporting the percent done. */
    void fetch(State state) throws IOException {
        Download d = state.download;
        File file = new File(d.FileName);
        // When the download was cancelled while waiting, no connection is opened and control goes
        // straight to the stopped branch.
        if (!state.Cancel) {
            d.Status = 0;
            d.TStatus = getString(R.string.Downloading);
            mgr.updateNotification(state, 0);
            HttpURLConnection connection = (HttpURLConnection) new java.net.URL(d.URL).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown, and then the percent stays
            // 0.
            long total = connection.getContentLength(), done = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n, shown = 0;
                while (!state.Cancel && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: a total of 200000 with 50000 done gives 25. The notification is
                    // redrawn only when this whole number changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        d.TStatus = getString(R.string.Downloading) + " (" + percent + "%)";
                        mgr.updateNotification(state, percent);
                    }
                }
            }
        }
        if (state.Cancel) {
            // The output stream is already closed here, so the partial file can be removed.
            if (state.Delete) file.delete();
            d.Status = state.Delete ? 4 : 3;
            d.TStatus = getString(R.string.Stopped);
        } else {
            d.Status = 1;
            d.TStatus = getString(R.string.Completed);
        }
        mgr.updateNotification(state);
    }
}
