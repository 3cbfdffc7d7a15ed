/*
 * Robolectric tests for playlists: creating them from QuranActivity's options menu, adding chapter
 * rows through each row's popup menu, and playing a playlist in Activity_Songlist with shadowed
 * MediaPlayers. The static helpers open and rowMenu are also used by DownloadTest. Playback is
 * read through the static Activity_Songlist.mediaPlayer1 and txt_songname. ShadowMediaPlayer media
 * info must be registered for each data source before that source is prepared.
 */
package com.galvolio.readquran;

import static com.galvolio.readquran.ChapterPlayerTest.chapters;
import static com.galvolio.readquran.ChapterPlayerTest.tapAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvolio.readquran.model.CreatePlaylist;
import com.galvolio.readquran.model.Playlist;
import com.galvolio.readquran.service.Database1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    static QuranActivity open() {
        // Opens the chapter list for reciter "alafasy" with the intent built by
        // ChapterPlayerTest.chapters.
        return Robolectric.buildActivity(QuranActivity.class, chapters("alafasy", "R")).setup().get();
    }

    /** Opens chapter row's menu and picks the item at index (0 add to playlist, 1 download, 2 all). */
    static void rowMenu(QuranActivity quran, int row, int item) {
        ListView rows = (ListView) quran.findViewById(R.id.lv_quran_chapters);
        rows.getChildAt(row).findViewById(R.id.img_menu).performClick();
        // The popup's list is either a child with android.R.id.list or the content view itself, so
        // both are tried.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list);
        if (items == null) items = (ListView) popup.getContentView();
        items.performItemClick(null, item, item);
    }

    static void pickPlaylist(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks by position in list_playlist inside the latest MaterialDialog; the tests rely on
        // positions following creation order.
        ListView list = (ListView) dialog.getCustomView().findViewById(R.id.list_playlist);
        list.performItemClick(null, position, position);
    }

    static void create(QuranActivity quran, String name) {
        quran.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText(name);
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void createPlaylistRefusesEmptyName() {
        QuranActivity quran = open();
        // An empty name is refused with the lbl_create_playlist toast, and the dialog stays open
        // until btn_no.
        create(quran, "");
        assertEquals(quran.getString(R.string.lbl_create_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A valid name closes the dialog and stores exactly one playlist.
        create(quran, "Favourites");
        assertEquals("Playlist created", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<CreatePlaylist> all = new Database1(quran).getAllPlaylist();
        assertEquals(1, all.size());
        assertEquals("Favourites", all.get(0).getCpname());
    }

    @Test
    public void addChapterOnceToChosenPlaylist() throws Exception {
        QuranActivity quran = open();
        // With no playlist yet, choosing add-to-playlist only shows the lbl_playlist_available
        // toast.
        rowMenu(quran, 1, 0);
        assertEquals(quran.getString(R.string.lbl_playlist_available), ShadowToast.getTextOfLatestToast());

        create(quran, "Morning");
        create(quran, "Evening");
        rowMenu(quran, 1, 0);
        // Index 1 is "Evening", the second created; adding row 1 (chapter 2) a second time gives
        // the lbl_alrdy_available toast and no duplicate entry.
        pickPlaylist(1);
        rowMenu(quran, 1, 0);
        pickPlaylist(1);
        assertEquals(quran.getString(R.string.lbl_alrdy_available), ShadowToast.getTextOfLatestToast());
        // A local copy of chapter 3 exists before row 2 is added, so that entry keeps its SD card
        // path.
        File downloaded = new File(Environment.getExternalStorageDirectory() + "/Quran/alafasy-003.mp3");
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();
        rowMenu(quran, 2, 0);
        pickPlaylist(1);

        Database1 db = new Database1(quran);
        assertEquals(0, db.getPlaylistDetails("Morning").size());
        List<Playlist> evening = db.getPlaylistDetails("Evening");
        assertEquals(2, evening.size());
        // Chapter 2 had no local file, so its entry has the online URL and a null SD card path.
        assertEquals("alafasy-002.mp3", evening.get(0).getPsongname());
        assertEquals("http://localhost:8000/recitation/alafasy/002.mp3", evening.get(0).getPonlineurl());
        assertNull(evening.get(0).getPsdcardurl());
        assertEquals(downloaded.getPath(), evening.get(1).getPsdcardurl());
    }

    @Test
    public void playlistPlayerReleasesEachPlayerAndPlaysLocalCopyOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Database1 db = new Database1(app);
        db.createPlaylist(new CreatePlaylist("Night"));
        String online = "http://localhost:8000/recitation/alafasy/001.mp3";
        File local = new File(Environment.getExternalStorageDirectory() + "/Quran/alafasy-002.mp3");
        local.getParentFile().mkdirs();
        local.createNewFile();
        db.addPlaylist(new Playlist("alafasy-001.mp3", "Night", online, null));
        db.addPlaylist(new Playlist("alafasy-002.mp3", "Night", "http://localhost:8000/recitation/alafasy/002.mp3", local.getPath()));
        // MediaInfo(60000, 2000) gives the online track a 60 s length and a 2 s prepare delay, so
        // it stays PREPARING until the looper is idled two seconds; the local file prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(online), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent songs = new Intent(app, Activity_Songlist.class).putExtra("playlistname", "Night");

        Activity_Songlist list = Robolectric.buildActivity(Activity_Songlist.class, songs).setup().get();
        tapAndWait(((ListView) list.findViewById(R.id.lv_quran_chapters)).getChildAt(0));
        MediaPlayer first = Activity_Songlist.mediaPlayer1;
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(first).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(first.isPlaying());

        // With no active network, btn_next must release the first player, reaching END, and play
        // the second track from its local path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapAndWait(list.findViewById(R.id.btn_next));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = Activity_Songlist.mediaPlayer1;
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(second).getDataSource());
        assertTrue(second.isPlaying());
        // Completion of the last track releases its player and clears the static field.
        shadowOf(second).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(Activity_Songlist.mediaPlayer1);

        // After selecting a row and leaving with back, a reopened list has no selection, so play
        // asks for a song again.
        tapAndWait(((ListView) list.findViewById(R.id.lv_quran_chapters)).getChildAt(1));
        list.onBackPressed();
        Activity_Songlist reopened = Robolectric.buildActivity(Activity_Songlist.class, songs).setup().get();
        tapAndWait(reopened.findViewById(R.id.btn_play));
        assertEquals(list.getString(R.string.toast_selectsong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openPlaylistAndPlayAlongIt() throws Exception {
        Database1 db = new Database1(RuntimeEnvironment.getApplication());
        db.createPlaylist(new CreatePlaylist("Short"));
        String first = "http://localhost:8000/recitation/alafasy/112.mp3";
        // Both entries are stored with online URLs only, yet a file for chapter 113 is created
        // under Quran; the test expects next to play that file's path.
        db.addPlaylist(new Playlist("alafasy-112.mp3", "Short", first, null));
        db.addPlaylist(new Playlist("alafasy-113.mp3", "Short", "http://localhost:8000/recitation/alafasy/113.mp3", null));
        File local = new File(Environment.getExternalStorageDirectory() + "/Quran/alafasy-113.mp3");
        local.getParentFile().mkdirs();
        local.createNewFile();
        // Only the online first track and the local 113 file get media info, matching the two
        // sources expected to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        QuranActivity quran = open();
        // menu_load opens the playlist picker; picking index 0 starts Activity_Songlist with the
        // name as "playlistname".
        quran.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load));
        pickPlaylist(0);
        Intent songs = shadowOf(quran).getNextStartedActivity();
        assertEquals("Short", songs.getStringExtra("playlistname"));

        Activity_Songlist list = Robolectric.buildActivity(Activity_Songlist.class, songs).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_quran_chapters);
        assertEquals(2, rows.getAdapter().getCount());
        // Before any row is tapped, play asks to select a song and prev shows lbl_press_play.
        tapAndWait(list.findViewById(R.id.btn_play));
        assertEquals(list.getString(R.string.toast_selectsong), ShadowToast.getTextOfLatestToast());
        tapAndWait(list.findViewById(R.id.btn_prev));
        assertEquals(list.getString(R.string.lbl_press_play), ShadowToast.getTextOfLatestToast());

        tapAndWait(rows.getChildAt(0));
        assertEquals(DataSource.toDataSource(first), shadowOf(Activity_Songlist.mediaPlayer1).getDataSource());
        assertTrue(Activity_Songlist.mediaPlayer1.isPlaying());
        tapAndWait(list.findViewById(R.id.btn_next));
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(Activity_Songlist.mediaPlayer1).getDataSource());
        assertEquals("alafasy-113.mp3", Activity_Songlist.txt_songname.getText().toString());
        // Next past the last of the two tracks shows lbl_press_play.
        tapAndWait(list.findViewById(R.id.btn_next));
        assertEquals(list.getString(R.string.lbl_press_play), ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 reopens the list with type "N", pos 1 for the second track now playing,
        // and the playlist name.
        Intent reopen = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("N", reopen.getStringExtra("type"));
        assertEquals(1, reopen.getIntExtra("pos", -1));
        assertEquals("Short", reopen.getStringExtra("playlistname"));
    }
}
