package com.galvolio.readquran;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The English text size (englishfont) and the daily chapter notification (notification), kept in
 * the default preferences that Utils.font and NotificationAlertActivity read.
 */
public class ActivitySettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
