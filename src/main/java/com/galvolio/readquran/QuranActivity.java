/*
 * Streams Quran chapter audio from a URL and lets the user queue chapters into database playlists
 * or download them. A list of chapters (the count comes from Sura_Names_length) feeds row clicks
 * and the next/prev buttons. These set the 0-based img_pos and the 1-based, zero-padded pos_list,
 * then call play after a one-second delay. play builds the URL from a base string resource, the
 * "name" extra and pos_list, and prepares one static MediaPlayer asynchronously. The MediaPlayer
 * callbacks then start playback, the one-second seek loop and a notification whose intent reopens
 * this activity with a type beginning "N". Type, country_name and pos_list must be set before
 * play, the download menu or notification run, since each reads them.
 */
package com.galvolio.readquran;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.galvolio.readquran.adapter.Playlistadapter;
import com.galvolio.readquran.model.CreatePlaylist;
import com.galvolio.readquran.model.Playlist;
import com.galvolio.readquran.service.Database1;
import com.galvolio.readquran.service.DownloadService;
import com.galvolio.readquran.service.NotificationService;
import com.galvolio.readquran.service.Utils1;
import com.galvolio.readquran.utils.ConnectiveCheckingActivity;
import com.galvolio.readquran.utils.LogUtils;
import com.galvolio.readquran.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own MediaPlayer listener, so each player that play() creates reports buffering,
 * completion, preparation and errors back to this activity's UI fields.
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("ResourceType")
public class QuranActivity extends Utils implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Drives the seek loop: updateSeekProgress posts r here every second, and onBackPressed
     * removes r to stop it.
     */
    private final Handler handler = new Handler();
    public final String PREFAPPNAME = "Quran_app";
    public final String PREFSONGNAME = "songname";
    SharedPreferences.Editor edit;
    SharedPreferences sp, sp1;
    /**
     * Static so that an instance recreated from the notification can find the player that is still
     * running and adopt it in onCreate's "N" branch.
     */
    public static MediaPlayer mediaPlayer;// instance of media player
    AsyncTask<String, Void, Boolean> play;
    String url, country_name, songname = "", title_text = "", share;
    String pos_download, checkpname, checkpsongname, Type;
    /**
     * Static views are reassigned by every onCreate, so the static player callbacks write into
     * whichever instance was created last.
     */
    public static TextView txt_curenttime, txt_totaltime, txt_songname, txt_artname;// timers
    public static SeekBar seekBar1;// song progress
    public static ImageView btn_play, btn_next, btn_pause, btn_prev;// buttons
    ListView list_playlist, lv_quran_chapters;
    Playlistadapter myAdapter;
    SharedPreferences sharedpref;
    NotificationManager nm;
    Database1 db, dbHelper;
    /**
     * position_list is the 1-based chapter number (img_pos + 1 after a row click), and
     * download_pos/pos_download1 hold the row chosen through the row menu.
     */
    int download_pos, increment, decrement, position_list, pos_download1;
    Intent service_intent;
    private boolean intialStage = true, playPause;
    MyBaseAdapter adapter;
    String playlist, pos_list, songpath, songname1;
    private int lengthOfAudio, seekForwardTime = 1000 * 5, seekBackwardTime = 1000 * 5;// time seek forward and backward
    public static long totalDuration;// total duration of song
    public static long currentDuration;// current duration of song
    /**
     * True once playback has started or a running player was adopted; the pause button acts only
     * while it is true.
     */
    boolean mplayer = false;
    /**
     * Selected row, 0-based; -1 means nothing is selected yet, so play asks the user to pick a
     * chapter and every row shows the plain speaker icon.
     */
    int img_pos = -1;
    /**
     * playList and playListid are index-aligned (name at i, database id at i) and are cleared and
     * refilled before each playlist dialog is shown.
     */
    List<String> playList = new ArrayList<>();
    List<String> playListid = new ArrayList<>();
    String tag;
    /**
     * Duplicate flag for viewpopupmenu: 1 when the chosen playlist already holds the song.
     */
    int c = 0;
    QuranActivity quran;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quran);

        // Analytics, typeface, Actionbar, tf, toolbar and con come from the Utils base class, so
        // typeface() must run before the typefaces are applied at the end of onCreate.
        Analytics(getString(R.string.lbl_quran_mp));
        typeface();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Actionbar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        NativeExpressAdView nativeAdViewScan = (NativeExpressAdView) findViewById(R.id.nativeAdViewScan);
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .build();
        nativeAdViewScan.loadAd(request);

        // Two preference files are opened: sharedpref under PREFAPPNAME, and sp under "Quran",
        // which getPath later edits.
        sharedpref = getSharedPreferences(PREFAPPNAME, Context.MODE_APPEND);
        sp = getApplicationContext().getSharedPreferences("Quran", MODE_PRIVATE);
        con = new ConnectiveCheckingActivity(QuranActivity.this);
        db = new Database1(QuranActivity.this);
        // The download folder sits under external storage; mkdir creates only this last level and
        // its result is ignored.
        File direct = new File(Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.lbl_foldername));

        if (!direct.exists()) {
            if (direct.mkdir()) {
            }
        }
        lv_quran_chapters = (ListView) findViewById(R.id.lv_quran_chapters);
        // Builds the chapter list; each row's click and menu listeners write img_pos, pos_list and
        // pos_download, which the buttons and menus below read.
        adapter = new MyBaseAdapter();
        lv_quran_chapters.setSmoothScrollbarEnabled(true);
        Log.d("listview", "coming1");
        Log.d("listview", "coming3");
        lv_quran_chapters.setAdapter(adapter);

        btn_next = (ImageView) findViewById(R.id.btn_next);
        btn_play = (ImageView) findViewById(R.id.btn_play);
        btn_prev = (ImageView) findViewById(R.id.btn_prev);
        btn_pause = (ImageView) findViewById(R.id.btn_pause);
        txt_curenttime = (TextView) findViewById(R.id.txt_curenttime);
        txt_totaltime = (TextView) findViewById(R.id.txt_totaltime);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        txt_songname = (TextView) findViewById(R.id.txt_songname);
        txt_artname = (TextView) findViewById(R.id.txt_artname);

        // Maps the touched progress (0–100) onto milliseconds, using integer division by 100
        // first: a 200,500 ms track at progress 50 gives 2005 * 50 = 100,250 ms. It acts only
        // while playing, and returns false so the SeekBar still handles the touch and moves its
        // thumb.
        seekBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            SeekBar tmpSeekBar = (SeekBar) v;
                            lengthOfAudio = mediaPlayer.getDuration();
                            mediaPlayer.seekTo(lengthOfAudio / 100
                                        * tmpSeekBar.getProgress());
                            int currentDuration = mediaPlayer
                                        .getCurrentPosition();
                            mediaPlayer.seekTo(currentDuration);
                            Log.i("on touch", currentDuration + " "
                                        + lengthOfAudio / 100
                                        * tmpSeekBar.getProgress());
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        // Pause keeps the prepared player, so the play button can resume it with start() rather
        // than reloading the stream.
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mplayer) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            notifycancel();
                            mplayer = false;
                            btn_pause.setVisibility(View.GONE);
                            btn_play.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        // With a player present, play resumes it. Without one (never started, finished or
        // errored), it reloads the selected row from the network.
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    notification();
                    mplayer = true;
                    btn_pause.setVisibility(View.VISIBLE);
                    btn_play.setVisibility(View.GONE);
                } else {

                    LogUtils.i("play pos " + img_pos);
                    if (img_pos >= 0) {
                        // Example: img_pos 4 gives position_list 5 and pos_list "005", the file
                        // number used in the URL.
                        position_list = img_pos + 1;
                        pos_list = String.format("%03d", position_list);
                        Toast.makeText(QuranActivity.this, getString(R.string.toast_wait),
                                Toast.LENGTH_SHORT).show();
                        // The one-second delay lets the "please wait" toast show before play()
                        // tears down the old player and starts preparing the new one.
                        Handler handle = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                play(img_pos);
                            }
                        };
                        handle.postDelayed(r, 1000);

                    } else {
                        Toast.makeText(QuranActivity.this, getString(R.string.toast_selectsong),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Next moves the selection forward one row. There are 114 rows (0–113); pressing on row
        // 113 takes img_pos to 114, which is set back to 113, so nothing plays.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_pos = img_pos + 1;
                if (img_pos < 114) {
                    Toast.makeText(QuranActivity.this, getString(R.string.toast_wait),
                            Toast.LENGTH_SHORT)
                            .show();
                    adapter.notifyDataSetChanged();
                    // This pos_list is only logged; the delayed runnable recomputes position_list
                    // and pos_list from img_pos, so play uses img_pos + 1.
                    increment = position_list + 1;
                    position_list = increment;
                    pos_list = String.format("%03d", increment++);
                    Log.d("next_position", pos_list);
                    Handler handle = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            position_list = img_pos + 1;
                            pos_list = String.format("%03d", position_list);
                            play(img_pos);

                        }
                    };
                    handle.postDelayed(r, 1000);
                    // Scrolls the list so the newly highlighted row, refreshed by
                    // notifyDataSetChanged above, is visible.
                    lv_quran_chapters.smoothScrollToPosition(img_pos);

                } else {
                    img_pos = 113;
                }

            }
        });

        // Previous moves the selection back one row; on the first row img_pos is held at 0 and
        // nothing plays.
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_pos = img_pos - 1;
                if (img_pos >= 0) {
                    Toast.makeText(QuranActivity.this, getString(R.string.toast_wait),
                            Toast.LENGTH_SHORT)
                            .show();
                    adapter.notifyDataSetChanged();
                    // Unlike next, the runnable here does not recompute pos_list, so play uses
                    // position_list - 1 as computed on this line.
                    decrement = position_list - 1;
                    position_list = decrement;
                    pos_list = String.format("%03d", decrement--);
                    Log.d("prev_position", pos_list);
                    Handler handle = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            play(img_pos);
                        }
                    };
                    handle.postDelayed(r, 1000);
                    lv_quran_chapters.smoothScrollToPosition(img_pos);

                } else {
                    // Clamped back to the first row so a later next press starts from row 1.
                    img_pos = 0;
                }
            }
        });
        // The extras decide whether a running player is adopted. A missing "type" makes
        // Type.startsWith throw. That NullPointerException is caught, and onCreate goes on to set the
        // toolbar and fonts.
        try {
            Bundle intent = getIntent().getExtras();
            if (intent != null) {
                country_name = intent.getString("name");
                Type = intent.getString("type");
                title_text = intent.getString("title");
                songname = intent.getString("songname");

                // "N" ("NT" for a translation) is the type that notification() puts into its
                // reopen intent. This branch restores the selected row, song label and seek loop
                // from the static player.
                if (Type.startsWith("N")) {
                    // pos is the row stored by notification(); the adapter refresh below
                    // re-highlights it.
                    img_pos = intent.getInt("pos");
                    position_list = img_pos + 1;
                    txt_songname.setText(songname);
                    adapter.notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            btn_pause.setVisibility(View.VISIBLE);
                            btn_play.setVisibility(View.GONE);
                            updateSeekProgress();
                            notification();
                        }
                    }
                    // Set even when the adopted player is paused or absent, so the pause button is
                    // enabled as soon as playback exists.
                    mplayer = true;
                    lv_quran_chapters.smoothScrollToPosition(img_pos);

                } else {
                    // Opening from the chapter picker clears the static reference, so a player
                    // left from an earlier instance is no longer controlled from this one.
                    txt_totaltime.setText("0.00");
                    txt_curenttime.setText("0.00");
                    mediaPlayer = null;
                    mplayer = false;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // title_text comes from the "title" extra; when the extras are missing it stays the empty
        // string from its declaration.
        toolbar_title.setText(title_text);
        toolbar_title.setTypeface(tf);
        txt_curenttime.setTypeface(tf);
        txt_totaltime.setTypeface(tf);
        txt_songname.setTypeface(tf);
        txt_artname.setTypeface(tf);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home triggers onBackPressed, which also releases the player; home then falls through the
     * switch to default and returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        switch (id) {
            case R.id.menu_create:
                // Creates a playlist from the typed name. An empty name shows a toast and leaves
                // the dialog open, so only non-empty names reach the database.
                final Dialog dialog1 = new Dialog(this);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.custom_createplaylist);
                final EditText edit_playlistname = (EditText) dialog1.findViewById(R.id.playlist_name);
                Button dialogButton = (Button) dialog1.findViewById(R.id.btn_yes);
                Button dialogButton1 = (Button) dialog1.findViewById(R.id.btn_no);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String srt = edit_playlistname.getEditableText().toString();
                        if (srt.length() > 0) {
                            db.createPlaylist(new CreatePlaylist(srt));
                            Toast.makeText(QuranActivity.this, getString(R.string.lbl_playlist) + " " + getString(R.string.lbl_created), Toast.LENGTH_LONG).show();
                            dialog1.dismiss();
                        } else {
                            Toast.makeText(QuranActivity.this, getString(R.string.lbl_create_playlist), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialogButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                dialog1.show();
                break;
            case R.id.menu_load:
                // Rebuilds the name/id lists from the database before showing the picker, so
                // playlists created since the last load appear.
                playList.clear();
                playListid.clear();
                List<CreatePlaylist> createplaylists = db.getAllPlaylist();

                for (CreatePlaylist cn : createplaylists) {
                    String log = "Id: " + cn.getCpid() + " ,Name: " + cn.getCpname();
                    LogUtils.i("log" + log);
                    String cpid = String.valueOf(cn.getCpid());
                    String cpname = cn.getCpname();
                    playList.add(cpname);
                    playListid.add(cpid);
                }

                if (playList.size() > 0) {
                    popupmenulist();
                } else {
                    Toast.makeText(this, getString(R.string.lbl_playlist_available), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // font() comes from Utils; the adapter refresh then redraws rows with the current efont
        // style and the highlighted img_pos.
        font();
        if (con.getConnection()) {

        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * A single shared instance, so handler.removeCallbacks(r) in onBackPressed can cancel the
     * pending tick.
     */
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            updateSeekProgress();
        }
    };

    /**
     * Reads pos_list, Type and country_name as set by the caller; mPosition is only logged. Any
     * existing player is stopped and released first, so at most one player is active. Example:
     * country_name "abc" and pos_list "002" give the base URL + "abc/002.mp3" and songname
     * "abc-002.mp3". A Type containing "T" selects the lbl_mainurl_quran base, and any other Type
     * selects lbl_mainurl.
     */
    public void play(int mPosition) {
        if (con.getConnection()) {
            try {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        Log.i("", " player stop ");
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (Type.contains("T")) {
                    url = getString(R.string.lbl_mainurl_quran) + country_name + "/"
                            + pos_list + ".mp3";
                    songname = country_name + "-" + pos_list + ".mp3";
                } else {
                    url = getString(R.string.lbl_mainurl) + country_name + "/"
                            + pos_list + ".mp3";
                    songname = country_name + "-" + pos_list + ".mp3";
                }

                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setDataSource(url);
                // prepareAsync() loads the stream off the main thread: onPrepared starts it, and
                // onError, like the catch below, shows an error toast and clears the player.
                mediaPlayer.prepareAsync();
                // The pause button is shown before preparation finishes; onError swaps it back if
                // the stream fails.
                btn_pause.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);

            } catch (IllegalArgumentException | SecurityException |
                    IllegalStateException | IOException e) {
                // On a synchronous failure the new player is released and cleared, so the play
                // button takes the reload path next time.
                Toast.makeText(QuranActivity.this,getString(R.string.toast_error),
                        Toast.LENGTH_SHORT).show();
                mediaPlayer.release();
                mediaPlayer = null;
                e.printStackTrace();
            }
        } else {
            // Offline: playback state and UI are reset to their idle values and con shows its
            // connectivity alert instead of streaming.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    Log.i("", " player stop ");
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            txt_totaltime.setText("0.00");
            txt_curenttime.setText("0.00");
            mediaPlayer = null;
            mplayer = false;
            seekBar1.setProgress(0);
            con.showalert();
        }

        Log.d("if ", pos_list + " part " + mPosition + " url " + url);
        // songname is updated only in the connected branch, so offline the label keeps the
        // previous song.
        txt_songname.setText(songname);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        updateSeekProgress();
        notifycancel();
        notification();
        mplayer = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(QuranActivity.this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
        mp.release();
        mediaPlayer = null;
        btn_play.setVisibility(View.VISIBLE);
        btn_pause.setVisibility(View.GONE);
        return true;
    }

    /**
     * Walks every running service from ActivityManager and matches on fully qualified class name.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row overflow menu. The row's click listener sets pos_download right after this call, and
     * menu items are chosen only later, so Download and Add to playlist read that row's 3-digit
     * number.
     */
    private void showFilterPopup(View v) {
        final PopupMenu popupmenu = new PopupMenu(this, v);
        popupmenu.getMenuInflater().inflate(R.menu.sidemenulist, popupmenu.getMenu());
        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.Addtoplaylist:
                        popupmenu.dismiss();

                        // The lists are refreshed here because viewpopupmenu builds its adapter
                        // directly from them.
                        playList.clear();
                        playListid.clear();

                        List<CreatePlaylist> createplaylists = db.getAllPlaylist();

                        for (CreatePlaylist cn : createplaylists) {
                            String log = "Id: " + cn.getCpid() + " ,Name: " + cn.getCpname();
                            LogUtils.i("log" + log);
                            String cpid = String.valueOf(cn.getCpid());
                            String cpname = cn.getCpname();
                            playList.add(cpname);
                            playListid.add(cpid);
                            Toast.makeText(QuranActivity.this, cpname, Toast.LENGTH_LONG).show();
                        }

                        if (playList.size() > 0) {
                            viewpopupmenu();
                        } else {
                            Toast.makeText(QuranActivity.this, getString(R.string.lbl_playlist_available), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.DownloadAll:
                        // Queues all 114 chapters, one DownloadService start each, with j running
                        // 1..114 as "001".."114". The "no" extra is "114" here and "1" for a
                        // single download.
                        try {
                            int j = 1;
                            for (int i = 0; i < 114; i++) {
                                String pos_download = String.format("%03d", j);
                                String title1;
                                if (Type.contains("T")) {
                                    url = getString(R.string.lbl_mainurl_quran) + country_name + "/"
                                            + pos_download + ".mp3";
                                    Log.d("url for download", "" + url);
                                    getFileName(country_name, "mp3");
                                    title1 = country_name + "-" + pos_download;
                                } else {
                                    url = getString(R.string.lbl_mainurl) + country_name + "/"
                                            + pos_download + ".mp3";
                                    Log.d("url for download", url);
                                    getFileName(country_name, "mp3");
                                    title1 = country_name + "-" + pos_download;
                                }
                                // Each file name is made unique against files already in the
                                // folder, but names are only reserved once DownloadService writes
                                // them.
                                String fname = getFileName(title1, "mp3");

                                // If the URL has no "v=", indexOf returns -1 and start is 1.
                                // substring then needs at least 12 characters; if it throws, the
                                // catch shows the toast and the remaining loop iterations are
                                // skipped.
                                int start = url.indexOf("v=") + 2;
                                Intent in = new Intent(QuranActivity.this, DownloadService.class);

                                in.putExtra("Action", "NewDownload");
                                in.putExtra("downloadUrl", url);
                                in.putExtra("fileName", fname);
                                in.putExtra("quality", "160");
                                in.putExtra("title", title1);
                                in.putExtra("no", "114");
                                String id = url.substring(start, start + 11);
                                in.putExtra("videoID", "1");
                                startService(in);
                                Log.i("Downloading urll", "" + url);
                                j++;
                            }
                        } catch (Exception ignored) {
                            Toast.makeText(QuranActivity.this, getString(R.string.lbl_unable_download), Toast.LENGTH_LONG).show();
                            Log.i("message", "" + ignored.getMessage());
                        }

                        return true;

                    case R.id.Download:
                        // Single download of the row whose menu was opened, using pos_download set
                        // by the row's menu click.
                        try {
                            Toast.makeText(QuranActivity.this, getText(R.string.Downloading), Toast.LENGTH_SHORT).show();
                            LogUtils.i("type" + Type);

                            String title;
                            if (Type.contains("T")) {
                                url = getString(R.string.lbl_mainurl_quran) + country_name + "/"
                                        + pos_download + ".mp3";
                                Log.d("url for download Type t", url);
                                getFileName(country_name, "mp3");
                                title = country_name + "-" + pos_download;
                            } else {
                                url = getString(R.string.lbl_mainurl) + country_name + "/"
                                        + pos_download + ".mp3";
                                LogUtils.i("recitationanme" + country_name);
                                LogUtils.i("recitationposition" + pos_download);
                                Log.d("url for download Type r", url);
                                getFileName(country_name, "mp3");
                                title = country_name + "-" + pos_download;
                            }

                            String fname = getFileName(title, "mp3");
                            int start = url.indexOf("v=") + 2;
                            Intent in = new Intent(QuranActivity.this, DownloadService.class);

                            in.putExtra("Action", "NewDownload");
                            in.putExtra("downloadUrl", url);
                            in.putExtra("fileName", fname);
                            in.putExtra("quality", "160");
                            in.putExtra("title", title);
                            String id = url.substring(start, start + 11);
                            in.putExtra("videoID", "1");
                            in.putExtra("no", "1");
                            startService(in);
                            Log.i("Downloading urll", url);
                        } catch (Exception ignored) {
                            Toast.makeText(QuranActivity.this, getString(R.string.lbl_unable_download), Toast.LENGTH_LONG).show();
                            ignored.printStackTrace();
                        }
                        return true;

                    default:

                }

                return false;
            }
        });
        popupmenu.show();
    }

    /**
     * Returns a full path in GetFolder's directory that does not yet exist, creating the directory
     * if needed. Example: if "x.mp3" and "x_1.mp3" exist, the loop stops at id 2 and returns
     * ".../x_2.mp3". The file itself is not created.
     */
    public String getFileName(String fname, String ext) {
        int id = 0;
        final String fldr = GetFolder(getBaseContext());
        final File folder = new File(fldr);
        folder.mkdirs();
        String f = folder.getPath();
        // Makes sure exactly one separator joins the folder and the name.
        if (!f.endsWith("/")) f += "/";

        String name = Utils1.CorrectFileName(fname) + "." + ext;
        File file = new File(f + name);
        while (file.exists()) {
            id++;
            name = Utils1.CorrectFileName(fname) + "_" + id + "." + ext;
            file = new File(f + name);
        }
        f += name;
        return f;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar1.setSecondaryProgress(percent);
        LogUtils.i(" percent " + percent);
    }

    /**
     * Adds the row chosen by the overflow menu to a playlist picked from the dialog. It skips the
     * add if that playlist already holds a song of the same name. This also overwrites the shared
     * songname and url fields, which notification() and the song label read later.
     */
    public void viewpopupmenu() {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.addplaylist))
                .customView(R.layout.custom_popuplist1, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();

        list_playlist = (NonScrollListView) dialog.getCustomView().findViewById(R.id.list_playlist);

        for (int i = 0; i < playList.size(); i++) {
            LogUtils.i("p" + playList.get(i));
        }
        myAdapter = new Playlistadapter(QuranActivity.this, playList, playListid, efont);
        list_playlist.setAdapter(myAdapter);

        list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The URL and songname are rebuilt from pos_download (the menu row), not pos_list
                // (the playing row).
                if (Type.contains("T")) {
                    url = getString(R.string.lbl_mainurl_quran) + country_name + "/"
                            + pos_download + ".mp3";
                    Log.d("url for download", url);
                    songname = country_name + "-" + pos_download + ".mp3";
                } else {
                    url = getString(R.string.lbl_mainurl) + country_name + "/"
                            + pos_download + ".mp3";
                    Log.d("url for download", url);
                    songname = country_name + "-" + pos_download + ".mp3";
                }
                LogUtils.i("url", url);
                LogUtils.i("songname", songname);

                // Looks up the entries of the chosen playlist by its name; an entry counts as a
                // duplicate only when both its playlist name and song name match after trimming.
                List<Playlist> createplaylists = db.getPlaylistDetails(playList.get(position));

                // reset the duplicate flag for this selection
                c = 0;
                for (Playlist cn : createplaylists) {
                    String log = "Id: " + cn.getPid() + " ,Name: " + cn.getPsongname() + " ,pName: " + cn.getPname() + " ,url: " + cn.getPonlineurl() + " ,sdcardurl: " + cn.getPsdcardurl();
                    LogUtils.i("log" + log);
                    checkpname = String.valueOf(cn.getPname());

                    if (checkpname.trim().equals(playList.get(position).trim())) {
                        checkpsongname = String.valueOf(cn.getPsongname());
                        if (checkpsongname.trim().equals(songname)) {
                            c = 1;
                        }
                    }
                }

                if (c == 0) {
                    // If the file is already downloaded into the app folder, its local path is
                    // stored with the entry; otherwise the entry is stored with a null local path
                    // and only the online URL.
                    songpath = Environment.getExternalStorageDirectory() + "/"
                            + getString(R.string.lbl_foldername) + "/" + songname;
                    File file = new File(songpath);
                    if (file.exists()) {
                        Toast.makeText(QuranActivity.this, getString(R.string.lbl_song_available), Toast.LENGTH_LONG).show();
                        db.addPlaylist(new Playlist(songname, playList.get(position), url, songpath));
                    } else {
                        songpath = null;
                        db.addPlaylist(new Playlist(songname, playList.get(position), url, songpath));
                    }
                } else {
                    Toast.makeText(QuranActivity.this, getString(R.string.lbl_alrdy_available), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Picking a playlist opens Activity_Songlist for it. A player that is playing is stopped and
     * released first, while a paused one is left in place.
     */
    public void popupmenulist() {

        final MaterialDialog dialog1 = new MaterialDialog.Builder(this)
                .title(getString(R.string.chooseplaylist))
                .customView(R.layout.custom_popuplist, true)
                .build();

        ListView list_playlist = (NonScrollListView) dialog1.getCustomView().findViewById(R.id.list_playlist);
        myAdapter = new Playlistadapter(QuranActivity.this, playList, playListid, efont);
        list_playlist.setAdapter(myAdapter);

        list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        seekBar1.setProgress(0);
                    }
                }
                dialog1.dismiss();
                Intent i = new Intent(QuranActivity.this, Activity_Songlist.class);
                i.putExtra("playlistname", playList.get(position));
                startActivity(i);
            }
        });
        dialog1.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A playing player is stopped; a playing or paused one is released and dropped, and
        // unhooked from the seek loop and the notification.
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            notifycancel();
            handler.removeCallbacks(r);
        }
    }

    public void getPath() {

        // Reads the playlist and title fields, which must be set before the call: playlist.equals
        // throws on null.
        edit = sp.edit();
        Log.i("service", "service oncreate db inserted");

        if (playlist.equals("0")) {
            Log.i("inserted", "inserted");
            dbHelper = new Database1(QuranActivity.this);
            dbHelper.close();
        }

        // Notification id 0 is shared with notification(), so this replaces the playing
        // notification. Its intent carries no extras, so onCreate takes no "N" branch when opened
        // from it.
        Intent notificationIntent = new Intent(this, QuranActivity.class); // if touch the notification from the outsite, we can goto player screen
        PendingIntent intent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.lbl_notifytitle))
                .setContentText(getString(R.string.lbl_notifyplay) + title)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(intent)
                .build();

        // The seek loop is started here as well, so the notification and the progress bar begin
        // together.
        nm.notify(0, notification);
        updateSeekProgress();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases and clears the static player after the track ends, which also stops the seek
        // loop on its next tick. Exceptions from stop() are ignored.
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // With the player cleared, the next play press goes through the img_pos branch and
            // reloads the same row.
            btn_play.setVisibility(View.VISIBLE);
            btn_pause.setVisibility(View.GONE);
            txt_totaltime.setText("0.00");
            txt_curenttime.setText("0.00");
            seekBar1.setProgress(0);

        } catch (IndexOutOfBoundsException | IllegalArgumentException | SecurityException |
                IllegalStateException  ignored) {

        }
    }

    /**
     * Runs once per second while a player exists. It reads position and duration, updates the bar
     * and the labels, and clears all notifications once progress reaches 100. The loop ends when
     * mediaPlayer becomes null or any exception is thrown, since the repost is then skipped.
     */
    public void updateSeekProgress() {
        try {
            if (mediaPlayer != null) {
                totalDuration = mediaPlayer.getDuration();
                currentDuration = mediaPlayer.getCurrentPosition();

                int progress = getProgressPercentage(currentDuration, totalDuration);
                seekBar1.setProgress(progress);

                txt_totaltime.setText("" + milliSecondsToTimer(totalDuration));
                txt_curenttime.setText("" + milliSecondsToTimer(currentDuration));

                if (progress == 100) {
                    nm.cancelAll();
                }
                // Run this again after one second
                handler.postDelayed(r, 1000);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Truncates both values to whole seconds before dividing. Example: 45,900 ms of 180,200 ms
     * gives 45 / 180 * 100 = 25. With a total under one second the division is 0/0 = NaN, whose
     * intValue is 0, or x/0 = Infinity, whose intValue is Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds / totalSeconds) * 100);
        return percentage.intValue();
    }

    /**
     * Formats as [h:]m:ss with minutes unpadded. Example: 3,725,000 ms gives hours 1, minutes 2,
     * seconds 5, so "1:2:05"; 65,000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    @Override
    protected void onDestroy() {
        // Starts NotificationService as the activity is torn down, before the superclass finishes
        // destroying it.
        startService(new Intent(this, NotificationService.class));
        super.onDestroy();
    }

    /**
     * Posts notification 0, replacing any earlier one. Its intent carries the extras that onCreate
     * reads back: type "NT" or "N" from Type, and pos from img_pos. CLEAR_TOP brings an existing
     * instance to the top, and FLAG_ONE_SHOT lets the pending intent be used only once.
     */
    public void notification() {
        Intent notificationIntent = new Intent(this, QuranActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationIntent.putExtra("name", country_name);
        notificationIntent.putExtra("type", Type.contains("T") ? "NT" : "N");
        notificationIntent.putExtra("title", title_text);
        notificationIntent.putExtra("songname", songname);
        notificationIntent.putExtra("pos", img_pos);

        PendingIntent intent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.lbl_notifytitle))
                .setContentText(getString(R.string.lbl_notifyplay) + songname)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(intent)
                .build();

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(0, notification);

    }

    /**
     * nm stays null until notification() or getPath has run, so cancelling before any notification
     * is a no-op.
     */
    public void notifycancel() {
        if (nm != null) {
            nm.cancel(0);
        }
    }

    /**
     * Inflates a new row on every call without reusing convertView. Row text is styled through
     * efont indexes into the style arrays inherited from Utils.
     */
    @SuppressLint({"InflateParams", "ViewHolder"})
    public class MyBaseAdapter extends BaseAdapter {

        String formatted_excerpt;

        @Override
        public int getCount() {
            return Sura_Names_length(); // return length of the item
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout params from the row's root are not applied
            // against the ListView.
            View vi = inflater.inflate(R.layout.quranchapterlistitem, null);

            TextView tv_quran_count = (TextView) vi.findViewById(R.id.tv_chapter_count);
            TextView tv_quran_chapter_title = (TextView) vi.findViewById(R.id.tv_chapter_title);
            TextView tv_quran_chapter_desc = (TextView) vi.findViewById(R.id.tv_chapter_desc);
            TextView tv_quran_chapter_title_ar = (TextView) vi.findViewById(R.id.tv_chapter_title_arabic);
            LinearLayout layout = (LinearLayout) vi.findViewById(R.id.quranchapterlist);
            ImageView img_menu = (ImageView) vi.findViewById(R.id.img_menu);
            ImageView img_speaker = (ImageView) vi.findViewById(R.id.img_speaker);

            tv_quran_count.setTextAppearance(QuranActivity.this, styleheader[efont]);
            tv_quran_chapter_title.setTextAppearance(QuranActivity.this, style[efont]);
            tv_quran_chapter_desc.setTextAppearance(QuranActivity.this, style[efont]);
            tv_quran_chapter_title_ar.setTextAppearance(QuranActivity.this, style[efont]);

            tv_quran_count.setText(String.valueOf(position + 1) + ".");
            tv_quran_chapter_title.setText(Sura_Names(position));
            tv_quran_chapter_desc.setText(Sura_Desc(position) + " (" + Sura_Num_Ayahs(position) + ") ");
            tv_quran_chapter_title_ar.setTypeface(tf_arabic);
            tv_quran_chapter_title_ar.setText(Sura_Names_Ar(position));

            tv_quran_count.setTypeface(tf);
            tv_quran_chapter_title.setTypeface(tf);
            tv_quran_chapter_desc.setTypeface(tf);
            tv_quran_chapter_title_ar.setTypeface(tf);

            // Only the row equal to img_pos gets the coloured speaker icon, so each
            // notifyDataSetChanged after a selection moves the highlight.
            if (img_pos >= 0) {

                if (position == img_pos) {
                    img_speaker.setImageResource(R.drawable.music);
                } else {
                    img_speaker.setImageResource(R.drawable.music_black);
                }
                LogUtils.i(position + " img_pos " + img_pos);
            } else {
                img_speaker.setImageResource(R.drawable.music_black);
            }
            img_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showFilterPopup(v);
                    // Runs after showFilterPopup returns but before any menu item can be picked.
                    // Example: position 6 gives download_pos 7 and pos_download "007".
                    download_pos = position;
                    download_pos = download_pos + 1;
                    pos_download = String.format("%03d", download_pos);
                    Log.d("pos_download", pos_download);
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(QuranActivity.this, getString(R.string.toast_wait), Toast.LENGTH_SHORT).show();
                    // Selecting a row sets img_pos and pos_list together, so play and the
                    // next/prev buttons all start from this row.
                    img_pos = position;
                    adapter.notifyDataSetChanged();
                    position_list = position + 1;
                    pos_list = String.format("%03d", position_list);
                    LogUtils.d(position + " position " + pos_list);
                    Handler handle = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            play(position);
                        }
                    };
                    handle.postDelayed(r, 1000);

                }
            });

            return vi;
        }
    }
}
