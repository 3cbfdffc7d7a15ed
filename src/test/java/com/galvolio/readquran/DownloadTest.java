/*
 * Robolectric tests for DownloadService, its Database1 records and the DownloadManager screen, run
 * against real HTTP servers on the loopback address. serve starts python's http.server on port
 * 8000 over a temp tree holding chapters 1 to 113, and stubs/converter_site.py on port 80 over the
 * same directory; stop kills both after the class. Each test queues work either by driving an
 * activity and passing its started-service intents to run, or by starting the service directly. It
 * then polls the database through settled until no download is in status -1, 0 or 5, and asserts
 * on the stored records and files.
 */
package com.galvolio.readquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolio.readquran.service.Database1;
import com.galvolio.readquran.service.Download;
import com.galvolio.readquran.service.DownloadManager;
import com.galvolio.readquran.service.DownloadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads from the chapter host (python3 -m http.server, as README serves it) and from the
 * converter site's stand-in (stubs/converter_site.py), both on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static File audio;
    static Process host, converter;

    @BeforeClass
    public static void serve() throws Exception {
        // Served directory; the reciter path recitation/alafasy matches the localhost:8000 URLs
        // the tests expect.
        audio = Files.createTempDirectory("audio").toFile();
        File reciter = new File(audio, "recitation/alafasy");
        reciter.mkdirs();
        // Writes 001.mp3 to 113.mp3 only, each holding "chapter N", so a download of chapter 114
        // gets a 404 in downloadAllMakesOneDownloadPerChapter.
        for (int i = 1; i < 114; i++) {
            Files.write(new File(reciter, String.format("%03d.mp3", i)).toPath(), ("chapter " + i).getBytes());
        }
        // Files named by video IDs; videoIdIsConvertedThenFetchedAndUnknownOneFails reads back
        // these exact contents.
        Files.write(new File(audio, "abcdefghijk.mp3").toPath(), "converted".getBytes());
        Files.write(new File(audio, "lmnopqrstuv.src").toPath(), "converted on request".getBytes());
        host = start(8000, "python3", "-m", "http.server", "8000", "--bind", "127.0.0.1", "--directory", audio.getPath());
        converter = start(80, "python3", "stubs/converter_site.py", "80", audio.getPath());
    }

    static Process start(int port, String... command) throws Exception {
        // Output is discarded so the child process never blocks on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls with a TCP connect up to 100 times, 100 ms apart (about ten seconds), and returns
        // as soon as the port accepts a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return p;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("nothing listens on " + port);
    }

    @AfterClass
    public static void stop() {
        host.destroy();
        converter.destroy();
    }

    /** Hands every request the activity sent to one DownloadService. */
    static DownloadService run(android.app.Activity from) {
        // One service instance receives all requests, in the order the activity started them, each
        // with start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        Intent request;
        // getNextStartedService removes each intent from the activity's queue, so a later run on
        // the same activity only sees newer requests.
        while ((request = shadowOf(from).getNextStartedService()) != null) {
            service.withIntent(request).startCommand(0, 1);
        }
        return service.get();
    }

    /** Waits until no download waits, converts or runs, and returns them all. */
    static Download[] settled() throws InterruptedException {
        Database1 db = new Database1(RuntimeEnvironment.getApplication());
        // Up to 300 polls 100 ms apart, about 30 seconds; the test fails if any record is still in
        // status -1, 0 or 5 after that.
        for (int i = 0; i < 300; i++) {
            Download[] all = db.GetDownloads();
            boolean busy = false;
            for (Download d : all) busy |= d.Status == -1 || d.Status == 0 || d.Status == 5;
            if (!busy) return all;
            Thread.sleep(100);
        }
        fail("downloads did not finish");
        // Unreachable, since fail throws.
        return null;
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void downloadOneChapterAndItsNotificationOpensManager() throws Exception {
        QuranActivity quran = PlaylistTest.open();
        // Row 2 is chapter 3 and menu item 1 is a single download, hence alafasy-003.mp3 under
        // Quran on external storage.
        PlaylistTest.rowMenu(quran, 2, 1);
        DownloadService service = run(quran);
        Download d = settled()[0];
        assertEquals(1, d.Status);
        assertEquals(Environment.getExternalStorageDirectory() + "/Quran/alafasy-003.mp3", d.FileName);
        assertArrayEquals("chapter 3".getBytes(), read(d.FileName));

        NotificationManager nm = (NotificationManager) quran.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completed download's notification is keyed by its NotifyID, and its content intent
        // opens DownloadManager.
        Intent open = shadowOf(shadowOf(nm).getNotification(d.NotifyID).contentIntent).getSavedIntent();
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class, open).setup().get();
        // Opening the manager sends the service an "RN" request; passing it back in with start id
        // 2 must clear that notification.
        Intent rn = shadowOf(manager).getNextStartedService();
        assertEquals("RN", rn.getStringExtra("Action"));
        service.onStartCommand(rn, 0, 2);
        assertNull(shadowOf(nm).getNotification(d.NotifyID));
    }

    @Test
    public void downloadAllMakesOneDownloadPerChapter() throws Exception {
        QuranActivity quran = PlaylistTest.open();
        // Item 2 on any row downloads every chapter, producing 114 records.
        PlaylistTest.rowMenu(quran, 0, 2);
        run(quran);
        Download[] all = settled();
        assertEquals(114, all.length);
        Set<String> files = new HashSet<>();
        // Chapters 1 to 113 exist on the host, so each must complete with its own content and a
        // distinct file name, which the set size of 113 proves.
        for (int i = 0; i < 113; i++) {
            assertEquals(1, all[i].Status);
            assertArrayEquals(("chapter " + (i + 1)).getBytes(), read(all[i].FileName));
            files.add(all[i].FileName);
        }
        assertEquals(113, files.size());
        // Chapter 114 was never written, so its record ends in status 2 with the HTTP error text
        // and no file left behind.
        assertEquals(2, all[113].Status);
        assertEquals("Error: HTTP 404", all[113].TStatus);
        assertFalse(new File(all[113].FileName).exists());
    }

    static String[] menuOf(ListView list, int row) {
        // Clicking a row opens an AlertDialog whose list items are MenuItems; their titles come
        // back in display order.
        list.performItemClick(list.getChildAt(row), row, row);
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        String[] titles = new String[items.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle());
        return titles;
    }

    static void choose(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // Clicks the first item whose title matches exactly; a title not in the dialog
                // fails the test.
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + title);
    }

    @Test
    public void managerListsDownloadsDeletesAndResumes() throws Exception {
        Database1 db = new Database1(RuntimeEnvironment.getApplication());
        // Two seeded records: a completed one backed by a real temp file, and a stopped one in
        // status 3 whose URL points at chapter 2 on the local host.
        Download done = new Download(), stopped = new Download();
        done.Title = "alafasy-001";
        done.FileName = Files.createTempFile("done", ".mp3").toString();
        done.Status = 1;
        done.TStatus = "Completed";
        stopped.Title = "alafasy-002";
        stopped.FileName = new File(Environment.getExternalStorageDirectory(), "alafasy-002.mp3").getPath();
        stopped.URL = "http://localhost:8000/recitation/alafasy/002.mp3";
        stopped.Status = 3;
        stopped.TStatus = "Stopped";
        db.AddDownload(done);
        db.AddDownload(stopped);

        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.lstDownloads);
        // txtLoad is hidden once the list has loaded both records.
        assertEquals(View.GONE, manager.findViewById(R.id.txtLoad).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Stopped", ((TextView) list.getChildAt(1).findViewById(R.id.txtStatus)).getText().toString());

        // A completed record offers four actions and a stopped one three, as asserted below.
        assertArrayEquals(new String[]{"Open", "Share", "Delete", "Remove from list"}, menuOf(list, 0));
        choose("Delete");
        Intent delete = shadowOf(manager).getNextStartedService();
        assertEquals("Delete", delete.getStringExtra("Action"));
        assertEquals(done.NotifyID, delete.getIntExtra("NotifyID", 0));
        // Delete removes the file and the database row, refreshes the list, and sends the service
        // a "Delete" request carrying the record's NotifyID.
        assertFalse(new File(done.FileName).exists());
        assertEquals(1, db.GetDownloads().length);
        assertEquals(1, list.getAdapter().getCount());

        // Measuring and laying the list out again makes getChildAt(0) return a view for the one
        // remaining row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertArrayEquals(new String[]{"Delete", "Resume", "Download again"}, menuOf(list, 0));
        choose("Resume");
        // Resume only queues a service request; run delivers it so the stopped download completes
        // from the host.
        run(manager);
        Download resumed = settled()[0];
        assertEquals(1, resumed.Status);
        assertArrayEquals("chapter 2".getBytes(), read(resumed.FileName));
    }

    @Test
    public void stopHaltsRunningDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 picks any free loopback port; the test plays the server by hand so it controls
        // when bytes arrive.
        try (ServerSocket site = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Intent request = new Intent(app, DownloadService.class).putExtra("Action", "NewDownload")
                    .putExtra("downloadUrl", "http://127.0.0.1:" + site.getLocalPort() + "/slow.mp3")
                    .putExtra("fileName", new File(Environment.getExternalStorageDirectory(), "slow.mp3").getPath())
                    .putExtra("title", "slow");
            DownloadService service = Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1).get();
            try (Socket client = site.accept()) {
                OutputStream out = client.getOutputStream();
                // Promises 100 bytes but sends 10, so the download stays open waiting for more.
                out.write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
                out.flush();
                Database1 db = new Database1(app);
                // Waits up to 100 × 50 ms for record 1 to reach status 0 before stopping it.
                for (int i = 0; i < 100 && db.GetDownload(1).Status != 0; i++) Thread.sleep(50);
                // "SR" for NotifyID 1 is sent while the transfer is mid-body. More bytes follow,
                // yet the record must end in status 3 with the Stopped text rather than
                // completing.
                service.onStartCommand(new Intent().putExtra("Action", "SR").putExtra("NotifyID", 1), 0, 2);
                out.write("0123456789".getBytes());
                out.flush();
                Download d = settled()[0];
                assertEquals(3, d.Status);
                assertEquals(app.getString(R.string.Stopped), d.TStatus);
            }
        }
    }

    @Test
    public void videoIdIsConvertedThenFetchedAndUnknownOneFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Only videoID and quality are given, with no downloadUrl, so the URL stored for each
        // record has to be derived from the video ID.
        for (String video : new String[]{"abcdefghijk", "unknownvide", "lmnopqrstuv"}) {
            service.withIntent(new Intent(app, DownloadService.class).putExtra("Action", "NewDownload")
                    .putExtra("videoID", video).putExtra("quality", "160")
                    .putExtra("fileName", new File(Environment.getExternalStorageDirectory(), video + ".mp3").getPath())
                    .putExtra("title", video)).startCommand(0, 1);
        }
        Download[] all = settled();
        assertEquals(1, all[0].Status);
        // The stored URL carries the ID with .mp3 as the value of its mp3 query parameter.
        assertEquals("http://www.youtube-to-mp3free.com/index.php?mp3=abcdefghijk.mp3", all[0].URL);
        assertArrayEquals("converted".getBytes(), read(all[0].FileName));
        // The ID with no file in the served directory ends in status 2 with the generic
        // R.string.Err text.
        assertEquals(2, all[1].Status);
        assertEquals(app.getString(R.string.Err), all[1].TStatus);
        assertEquals(1, all[2].Status);
        assertArrayEquals("converted on request".getBytes(), read(all[2].FileName));
    }

    @Test
    public void closedManagerStopsRefreshing() throws Exception {
        ActivityController<DownloadManager> manager = Robolectric.buildActivity(DownloadManager.class).setup();
        ListView list = (ListView) manager.get().findViewById(R.id.lstDownloads);
        // The manager is fully destroyed before a record is added; after 2.5 s and draining the
        // main looper, its list must still show no rows.
        manager.pause().stop().destroy();
        Download d = new Download();
        d.Title = "alafasy-001";
        d.FileName = "alafasy-001.mp3";
        new Database1(RuntimeEnvironment.getApplication()).AddDownload(d);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
