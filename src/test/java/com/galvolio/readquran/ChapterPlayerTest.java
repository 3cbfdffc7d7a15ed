/*
 * Robolectric tests for the recitation and translation lists and for QuranActivity's chapter list
 * and player. They start activities with the chapters intent, get rows by asking the adapter for
 * views, control playback through ShadowMediaPlayer media info registered per URL, and advance the
 * main looper so preparation can finish. The player and song label are static on QuranActivity, so
 * a second activity built from the notification's intent sees the same playback.
 */
package com.galvolio.readquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerTest {

    /**
     * Builds the intent a list screen sends: the chapters of the given key and type, with pos -1
     * and the key as the title.
     */
    static Intent chapters(String key, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), QuranActivity.class)
                .putExtra("name", key).putExtra("type", type).putExtra("pos", -1).putExtra("title", key);
    }

    static View row(ListView list, int position) {
        // The list is measured and laid out before its adapter builds a row view with the list as
        // parent.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list.getAdapter().getView(position, null, list);
    }

    static void tapAndWait(View v) {
        v.performClick();
        // One second on the main looper lets posted work finish, such as a media player whose
        // preparation delay is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recitationTapOpensItsChapters() {
        MainRecitationActivity list = Robolectric.buildActivity(MainRecitationActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.recitation_list);
        row(rows, 1).findViewById(R.id.my_textview).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alafasy", next.getStringExtra("name"));
        assertEquals("R", next.getStringExtra("type"));
        assertEquals(-1, next.getIntExtra("pos", 0));
        assertEquals("Mishary Rashid Alafasy", next.getStringExtra("title"));
        // The list screen closes itself after starting the chapters.
        assertTrue(list.isFinishing());
    }

    @Test
    public void translationTapOpensItsChaptersAndMenuOpensSettings() {
        MainTranslationActivity list = Robolectric.buildActivity(MainTranslationActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.translation_list);
        row(rows, 0).findViewById(R.id.my_textview).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("T", next.getStringExtra("type"));
        assertEquals("English", next.getStringExtra("name"));
        assertEquals("English", next.getStringExtra("title"));

        // Selecting the settings menu item through the handler starts ActivitySettings.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chapterListShowsAll114() {
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, chapters("alafasy", "R")).setup().get();
        ListView rows = (ListView) quran.findViewById(R.id.lv_quran_chapters);
        assertEquals(114, rows.getAdapter().getCount());
        // Position 113 is the last of the 114 rows. The count shows with a trailing dot, and the
        // description ends in a space.
        View last = row(rows, 113);
        assertEquals("114.", ((TextView) last.findViewById(R.id.tv_chapter_count)).getText().toString());
        assertEquals("An-Nas", ((TextView) last.findViewById(R.id.tv_chapter_title)).getText().toString());
        assertEquals("Mankind (6) ", ((TextView) last.findViewById(R.id.tv_chapter_desc)).getText().toString());
        assertEquals("الناس", ((TextView) last.findViewById(R.id.tv_chapter_title_arabic)).getText().toString());
    }

    @Test
    public void rowTapPlaysChapterAndNotificationReopensPlayer() {
        String url = "http://localhost:8000/recitation/alafasy/007.mp3";
        // The media has a 60000 ms duration and a 2000 ms preparation delay. After tapAndWait's
        // one second the player is still preparing, and two more seconds let it start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, chapters("alafasy", "R")).setup().get();
        ListView rows = (ListView) quran.findViewById(R.id.lv_quran_chapters);
        // Row 6, counted from zero, is chapter 7, so the file played is 007.
        tapAndWait(row(rows, 6));
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(QuranActivity.mediaPlayer).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(QuranActivity.mediaPlayer.isPlaying());
        assertEquals("alafasy-007.mp3", QuranActivity.txt_songname.getText().toString());
        assertEquals(View.VISIBLE, quran.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.GONE, quran.findViewById(R.id.btn_play).getVisibility());
        // The playing row's speaker image switches to the music drawable.
        assertEquals(shadowOf(quran.getResources().getDrawable(R.drawable.music)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) row(rows, 6).findViewById(R.id.img_speaker)).getDrawable()).getCreatedFromResId());

        NotificationManager nm = (NotificationManager) quran.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 belongs to the player. Its content intent carries type N, and a new
        // QuranActivity built from it finds the static player still playing.
        Intent reopen = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("N", reopen.getStringExtra("type"));
        QuranActivity again = Robolectric.buildActivity(QuranActivity.class, reopen).setup().get();
        assertTrue(QuranActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_pause).getVisibility());

        // Pause on the reopened screen acts on that same shared player.
        again.findViewById(R.id.btn_pause).performClick();
        assertEquals(false, QuranActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void translationNextPlaysFollowingChapterFromTranslationHost() {
        String url = "http://localhost:8000/translation/English/002.mp3";
        // A zero preparation delay means playback starts within the wait after the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, chapters("English", "T")).setup().get();
        // Pressing play before a chapter is chosen only shows the select-a-song toast.
        tapAndWait(quran.findViewById(R.id.btn_play));
        assertEquals(quran.getString(R.string.toast_selectsong), ShadowToast.getTextOfLatestToast());

        // Two taps on next, starting with no chapter selected, end on chapter 2 of the English
        // translation.
        tapAndWait(quran.findViewById(R.id.btn_next));
        tapAndWait(quran.findViewById(R.id.btn_next));
        assertTrue(QuranActivity.mediaPlayer.isPlaying());
        assertEquals("English-002.mp3", QuranActivity.txt_songname.getText().toString());
    }

    @Test
    public void reopenedTranslationPlayerStepsBackToPreviousChapter() {
        String previous = "http://localhost:8000/translation/English/004.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(previous), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/translation/English/005.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, chapters("English", "T")).setup().get();
        // Row 4 is chapter 5. Both 004 and 005 are registered, so either file can prepare.
        tapAndWait(row((ListView) quran.findViewById(R.id.lv_quran_chapters), 4));
        NotificationManager nm = (NotificationManager) quran.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reopen = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();

        QuranActivity again = Robolectric.buildActivity(QuranActivity.class, reopen).setup().get();
        // Previous on the reopened player loads chapter 4 into the shared player.
        tapAndWait(again.findViewById(R.id.btn_prev));
        assertEquals(DataSource.toDataSource(previous), shadowOf(QuranActivity.mediaPlayer).getDataSource());
        assertTrue(QuranActivity.mediaPlayer.isPlaying());
        assertEquals("English-004.mp3", QuranActivity.txt_songname.getText().toString());
    }

    @Test
    public void offlinePlayShowsAlertAndStopsPlayer() {
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, chapters("alafasy", "R")).setup().get();
        ConnectivityManager cm = (ConnectivityManager) quran.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must not create a player and must show the no-connection
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapAndWait(row((ListView) quran.findViewById(R.id.lv_quran_chapters), 0));
        assertNull(QuranActivity.mediaPlayer);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals("No Internet Connection", ((MaterialDialog) alert).getTitleView().getText().toString());
    }
}
