/*
 * Checks the launcher: each of the three MainActivity buttons must start its screen's activity,
 * and that screen must set up from the received intent without finishing.
 */
package com.galvolio.readquran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvolio.readquran.service.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_recitation, R.id.btn_translation, R.id.btn_downloads};
        Class<?>[] screens = {MainRecitationActivity.class, MainTranslationActivity.class, DownloadManager.class};
        // buttons and screens are parallel arrays matched by index.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building from the started intent passes along any extras the launcher added.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(false, screen.isFinishing());
        }
    }
}
