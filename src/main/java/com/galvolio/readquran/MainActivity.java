/*
 * Launch screen with three buttons. onCreate titles the toolbar in the shared typeface, makes this
 * activity the click listener of each button and finally calls rate(). onClick maps the tapped
 * button to the screen it starts.
 */
package com.galvolio.readquran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galvolio.readquran.service.DownloadManager;
import com.galvolio.readquran.utils.Utils;

/**
 * The launcher: opens the recitations, the translations and the download manager, and counts the
 * launch for the rating prompt.
 */
public class MainActivity extends Utils implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        typeface();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.app_name));
        toolbar_title.setTypeface(tf);
        findViewById(R.id.btn_recitation).setOnClickListener(this);
        findViewById(R.id.btn_translation).setOnClickListener(this);
        findViewById(R.id.btn_downloads).setOnClickListener(this);
        rate();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the recitation and translation buttons falls through to
        // DownloadManager, so a new button registered above needs its own branch here.
        Class<?> screen = v.getId() == R.id.btn_recitation ? MainRecitationActivity.class
                : v.getId() == R.id.btn_translation ? MainTranslationActivity.class : DownloadManager.class;
        startActivity(new Intent(this, screen));
    }
}
