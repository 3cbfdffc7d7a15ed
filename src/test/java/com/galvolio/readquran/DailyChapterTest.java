/*
 * Robolectric tests for the daily-chapter features and two related screens. They cover the English
 * font preference resizing list rows, and NotificationService arming a repeating daily alarm aimed
 * at NotificationAlertActivity. They also cover that receiver posting or skipping a chapter
 * notification depending on the "notification" preference, and IndividualChapter filling its views
 * from intent extras. The alarm tests share state through the "kdate" key of the "Quran_pref"
 * file. The receiver test shifts the JVM default time zone and restores it in a finally block.
 */
package com.galvolio.readquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolio.readquran.service.NotificationService;
import com.galvolio.readquran.utils.NotificationAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyChapterTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the pixel text size of my_textview in the first row of recitation_list, reaching that
     * row through ChapterPlayerTest.row.
     */
    static float rowTextSize(MainRecitationActivity list) {
        ListView rows = (ListView) list.findViewById(R.id.recitation_list);
        return ((TextView) ChapterPlayerTest.row(rows, 0).findViewById(R.id.my_textview)).getTextSize();
    }

    @Test
    public void englishFontSettingResizesListRows() {
        ActivityController<MainRecitationActivity> controller = Robolectric.buildActivity(MainRecitationActivity.class).setup();
        // Pixels per single sp on the test display, so the expected 18 sp and 22 sp sizes compare
        // in pixels whatever the density.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, app.getResources().getDisplayMetrics());
        assertEquals(18 * sp, rowTextSize(controller.get()), 0.01);

        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ((ListPreference) settings.findPreference("englishfont")).setValue("2");
        // The test expects the new size after only a pause and resume, so the activity must pick
        // up the changed preference without being rebuilt.
        controller.pause().resume();
        assertEquals(22 * sp, rowTextSize(controller.get()), 0.01);
    }

    @Test
    public void notificationServiceSchedulesDailyAlarm() {
        // One start command is enough for the service to have armed the alarm and written kdate.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // A one-day repeat interval keeps a single 10:00 alarm firing every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationAlertActivity.class.getName(), target.getComponent().getClassName());
        assertNotNull(app.getSharedPreferences("Quran_pref", 0).getString("kdate", null));
    }

    @Test
    public void alarmAtTenPostsChapterOfTheDayUnlessSwitchedOff() {
        TimeZone zone = TimeZone.getDefault();
        try {
            long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
            // Picks a fixed zone offset that makes the local clock read 10:00:05 right now. With
            // now % day at 15:00 UTC, 10h + 5s − 15h gives −4:59:55, because Java's remainder
            // keeps the sign, and 15:00 shifted by that is 10:00:05.
            long offset = (10 * 3600 * 1000L + 5000 - now % day) % day;
            if (offset > 12 * 3600 * 1000L) offset -= day;
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "ten"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            // With "notification" set to "1" and kdate on a past date, the receiver must post
            // nothing under id 2.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification", "1").commit();
            app.getSharedPreferences("Quran_pref", 0).edit().putString("kdate", "2000-01-01").commit();
            new NotificationAlertActivity().onReceive(app, new Intent(app, NotificationAlertActivity.class));
            assertNull(shadowOf(nm).getNotification(2));

            // With "0" the same call must post notification 2; kdate is set back to the past date
            // again so both calls start from the same stored state.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification", "0").commit();
            app.getSharedPreferences("Quran_pref", 0).edit().putString("kdate", "2000-01-01").commit();
            new NotificationAlertActivity().onReceive(app, new Intent(app, NotificationAlertActivity.class));
            Intent chapter = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
            assertEquals(IndividualChapter.class.getName(), chapter.getComponent().getClassName());
            // count arrives as a string holding a 1-based chapter number, so chapter 1 matches
            // names[0].
            int count = Integer.parseInt(chapter.getStringExtra("count"));
            String[] names = app.getResources().getStringArray(R.array.array_SURA_NAMES);
            assertEquals(names[count - 1], chapter.getStringExtra("title"));
            // After posting, kdate must hold today's date as yyyy-MM-dd with English digits.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()),
                    app.getSharedPreferences("Quran_pref", 0).getString("kdate", ""));
        } finally {
            // TimeZone.setDefault is JVM-wide, so later tests would otherwise run in the shifted
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void individualChapterShowsItsChapter() {
        // Both extras are strings; "112" must come back as "112." in tv_chapter_count, next to the
        // title, Arabic title and description.
        Intent intent = new Intent(app, IndividualChapter.class).putExtra("count", "112").putExtra("title", "Al-Ikhlas");
        IndividualChapter chapter = Robolectric.buildActivity(IndividualChapter.class, intent).setup().get();
        assertEquals("Al-Ikhlas", chapter.toolbar_title.getText().toString());
        assertEquals("112.", ((TextView) chapter.findViewById(R.id.tv_chapter_count)).getText().toString());
        assertEquals("Al-Ikhlas", ((TextView) chapter.findViewById(R.id.tv_chapter_title)).getText().toString());
        assertEquals("الإخلاص", ((TextView) chapter.findViewById(R.id.tv_chapter_title_arabic)).getText().toString());
        assertEquals("The Sincerity (4)", ((TextView) chapter.findViewById(R.id.tv_chapter_desc)).getText().toString());
    }
}
