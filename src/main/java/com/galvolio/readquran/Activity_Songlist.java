/*
 * Shows the tracks of one named playlist from Database1 and plays them with a single shared
 * MediaPlayer. onCreate loads names, local URLs and online URLs into three index-aligned lists and
 * wires the list rows, the play, pause, next and previous buttons, and the seek bar. Each
 * selection builds a path under external storage, uses it if the file exists and otherwise uses
 * the online URL, then calls play() after a one-second delay. The player, seek bar and time labels
 * are static, so a new instance opened from the notification (type "N") can reattach to playback
 * that is still running. A Handler loop refreshes progress once a second while the player exists.
 */
package com.galvolio.readquran;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolio.readquran.model.Playlist;
import com.galvolio.readquran.service.Database1;
import com.galvolio.readquran.utils.ConnectiveCheckingActivity;
import com.galvolio.readquran.utils.LogUtils;
import com.galvolio.readquran.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Activity_Songlist extends Utils implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * playlist holds the "playlistname" extra; it is both the database key for loading tracks and
	 * the toolbar title.
	 */
	String recitation_name, url, songname, country_name, playlist;

	Songlistadapter myAdapter;

	/**
	 * The three lists are filled in the same loop, so one index names the same track in each;
	 * next, previous and row clicks all read them by position_list.
	 */
	ListView lv_songlist;
	String sel_songname, pos_list, sel_sdcardurl, sel_onlineurl;
	List<String> songlist = new ArrayList<String>();
	List<String> sdcardlist = new ArrayList<String>();
	List<String> onlineurllist = new ArrayList<String>();
	ImageView btn_next, btn_prev, btn_play, btn_pause;
	Database1 db;
	private boolean intialStage = true;
	/**
	 * position_list starts at -1, meaning no track is chosen yet. Next and previous refuse to move
	 * until a row click or the notification extras set it.
	 */
	int song_listsize, position_list = -1;
	NotificationManager nm;
	public static TextView txt_curenttime1, txt_totaltime1, txt_songname, txt_artname;
	int increment, decrement;
	/**
	 * These are static so their values outlive one activity instance while the static player keeps
	 * playing.
	 */
	public static long totalDuration1, currentDuration1;
	private int lengthOfAudio;
	private int seekForwardTime = 5000, seekBackwardTime = 5000;
	public static SeekBar seekBar2;
	/**
	 * A single player is shared by every instance of this screen. play() releases any old one
	 * before creating the next, so only one plays at a time.
	 */
	public static MediaPlayer mediaPlayer1;
	Database1 dbHelper;
	String Type, songdataurl = "", title = "", playlistname = "";
	int img_pos = -1;
	SharedPreferences sp;
	SharedPreferences sharedpref;
	SharedPreferences.Editor edit;
	/**
	 * mplayer records whether this screen considers playback active. The pause button acts only
	 * when it is true.
	 */
	boolean mplayer = false;

	private final Handler handler = new Handler();
	/**
	 * This Runnable is both posted and removed by reference. onBackPressed uses that to cancel the
	 * pending refresh.
	 */
	private final Runnable r = new Runnable() {
		public void run() {
			updateSeekProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quran);
		Analytics(getString(R.string.lbl_quran_mp));
		typeface();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Actionbar(toolbar);
		toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbar_title.setTypeface(tf);

		con = new ConnectiveCheckingActivity(this);

		db = new Database1(this);
		lv_songlist = (ListView) findViewById(R.id.lv_quran_chapters);
		// When there are no extras, playlist stays null and the database query below receives
		// null.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("playlistname") != null) {
				playlist = getIntent().getExtras().getString("playlistname");
			}
		}
		toolbar_title.setText(playlist);
		btn_next = (ImageView) findViewById(R.id.btn_next);
		btn_play = (ImageView) findViewById(R.id.btn_play);
		btn_prev = (ImageView) findViewById(R.id.btn_prev);
		btn_pause = (ImageView) findViewById(R.id.btn_pause);
		txt_curenttime1 = (TextView) findViewById(R.id.txt_curenttime);
		txt_totaltime1 = (TextView) findViewById(R.id.txt_totaltime);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar1);
		txt_songname = (TextView) findViewById(R.id.txt_songname);
		txt_artname = (TextView) findViewById(R.id.txt_artname);

		// Each Playlist row adds one entry to each list, keeping the lists the same length.
		// song_listsize is read once, after the loop.
		List<Playlist> createplaylists = db.getPlaylistDetails(playlist);
		for (Playlist cn : createplaylists) {
			String log = "Id: " + cn.getPid() + " ,Name: " + cn.getPsongname()
					+ " ,pName: " + cn.getPname() + " ,url: "
					+ cn.getPonlineurl() + " ,sdcardurl: "
					+ cn.getPsdcardurl();
			LogUtils.i("log" + log);
			String cpname = String.valueOf(cn.getPsongname());
			String cpsdcardurl = String.valueOf(cn.getPsdcardurl());
			String cponlineurl = String.valueOf(cn.getPonlineurl());

			songlist.add(cpname);
			sdcardlist.add(cpsdcardurl);
			onlineurllist.add(cponlineurl);
		}
		LogUtils.i("songsize" + songlist.size());
		song_listsize = songlist.size();

		myAdapter = new Songlistadapter(Activity_Songlist.this, songlist, efont);
		lv_songlist.setAdapter(myAdapter);

		// Seeks only while playing and returns false, so the SeekBar still handles the touch
		// itself.
		seekBar2.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {

						SeekBar tmpSeekBar = (SeekBar) v;
						lengthOfAudio = mediaPlayer1.getDuration();
						// Treats progress as a percentage of the duration. For example, with
						// 200000 ms and progress 25, (200000/100)*25 gives 50000 ms.
						mediaPlayer1.seekTo((lengthOfAudio / 100)
								* tmpSeekBar.getProgress());

						int currentDuration = mediaPlayer1
								.getCurrentPosition();
						mediaPlayer1.seekTo(currentDuration);
						Log.i("on touch", currentDuration + " "
								+ (lengthOfAudio / 100)
								* tmpSeekBar.getProgress());
					}

				} catch (Exception e) {
				}
				return false;
			}

		});

		// Pausing also cancels notification id 0 and swaps the button visibility so play is shown.
		btn_pause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mplayer) {
					if (mediaPlayer1 != null) {
						if (mediaPlayer1.isPlaying()) {
							mediaPlayer1.pause();
							notifycancel();
							mplayer = false;
							btn_play.setVisibility(View.VISIBLE);
							btn_pause.setVisibility(View.GONE);
							LogUtils.i("pause");
						}
					}
				}
			}

		});

		// If a player exists, play resumes it and posts the notification. With no player it waits
		// one second, then plays songdataurl or asks the user to pick a track if none was chosen.
		btn_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mediaPlayer1 != null) {
					mediaPlayer1.start();
					notification();
					mplayer = true;
					btn_pause.setVisibility(View.VISIBLE);
					btn_play.setVisibility(View.GONE);
				} else {
					Handler handle = new Handler();
					Runnable r = new Runnable() {
						public void run() {
							if (songdataurl.isEmpty()) {
								Toast.makeText(
										Activity_Songlist.this,
										getString(R.string.toast_selectsong),
										Toast.LENGTH_SHORT).show();
							} else {
								play(songdataurl);
							}
						}
					};
					handle.postDelayed(r, 1000);
				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Example at the end of a 114-track list: position 113 gives increment 114, which
				// is not below song_listsize, so a toast shows and the position stays put.
				if (position_list >= 0) {
					myAdapter.notifyDataSetChanged();
					increment = position_list + 1;
					if (increment >= song_listsize) {
						Toast.makeText(Activity_Songlist.this.getApplicationContext(),
								getString(R.string.lbl_press_play), Toast.LENGTH_SHORT).show();
					} else {
						position_list = increment;
						LogUtils.i("next_position" + position_list);
						sel_songname = songlist.get(position_list);
						sel_sdcardurl = sdcardlist.get(position_list);
						sel_onlineurl = onlineurllist.get(position_list);

						// The local file is looked up by the track name in the app folder on
						// external storage. When it is absent, the stored online URL is used.
						String songpath = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ getString(R.string.lbl_foldername) + "/" + sel_songname;
						File file = new File(songpath);
						if (file.exists()) {
							Toast.makeText(
									Activity_Songlist.this,
									getString(R.string.lbl_song_available)
											+ songpath, Toast.LENGTH_LONG)
									.show();
							songdataurl = songpath;
						} else {
							LogUtils.i("online url" + sel_onlineurl);
							Toast.makeText(
									Activity_Songlist.this,
									getString(R.string.lbl_song_available)
											+ sel_onlineurl, Toast.LENGTH_LONG)
									.show();
							songdataurl = sel_onlineurl;
						}
						LogUtils.i("online url1" + sel_onlineurl);
						// The Runnable reads the songdataurl field when it runs, not when it is
						// posted, so a second selection within the second changes what plays. No
						// network check is made here; play() does its own.
						Handler handle = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								play(songdataurl);
							}
						};
						handle.postDelayed(r, 1000);
						lv_songlist.smoothScrollToPosition(position_list);
					}
				} else {
					Toast.makeText(Activity_Songlist.this.getApplicationContext(),
							getString(R.string.lbl_press_play), Toast.LENGTH_SHORT).show();
				}

			}

		});

		btn_prev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (position_list >= 0) {
					myAdapter.notifyDataSetChanged();
					decrement = position_list - 1;
					LogUtils.i("prev_position" + position_list);
					// Moving back from index 0 gives -1, which shows a toast instead of moving.
					if (decrement < 0) {
						Toast.makeText(Activity_Songlist.this.getApplicationContext(),
								getString(R.string.lbl_press_play), Toast.LENGTH_SHORT)
								.show();
					} else {
						position_list = decrement;
						sel_songname = songlist.get(position_list);
						sel_sdcardurl = sdcardlist.get(position_list);
						sel_onlineurl = onlineurllist.get(position_list);

						String songpath = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ getString(R.string.lbl_foldername) + "/" + sel_songname;
						File file = new File(songpath);
						if (file.exists()) {

							Toast.makeText(
									Activity_Songlist.this,
									getString(R.string.lbl_song_available)
											+ songpath, Toast.LENGTH_LONG)
									.show();
							songdataurl = songpath;
						} else {
							LogUtils.i("online url" + sel_onlineurl);
							Toast.makeText(
									Activity_Songlist.this,
									getString(R.string.lbl_song_available)
											+ sel_onlineurl, Toast.LENGTH_LONG)
									.show();
							songdataurl = sel_onlineurl;
						}
						LogUtils.i("online url1" + sel_onlineurl);
						Handler handle = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								play(songdataurl);
							}
						};
						handle.postDelayed(r, 1000);
						lv_songlist.smoothScrollToPosition(position_list);
					}
				} else {

					Toast.makeText(Activity_Songlist.this.getApplicationContext(),
							getString(R.string.lbl_press_play), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Reads the launch extras a second time to tell a fresh open apart from a return through
		// the notification.
		try {
			Bundle intent = getIntent().getExtras();
			if (intent != null) {
				Type = intent.getString("type");
				title = intent.getString("title");
				playlistname = intent.getString("playlistname");
				// When the extras lack "type", Type is null and equals throws. The
				// NullPointerException catch absorbs this and skips the rest of the branch.
				if (Type.equals("N")) {
					// Type "N" comes from notification(): it restores the highlighted row and song
					// title, and shows pause if the static player is still playing.
					position_list = intent.getInt("pos");
					sel_songname = title;
					myAdapter.notifyDataSetChanged();
					if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
						btn_pause.setVisibility(View.VISIBLE);
						btn_play.setVisibility(View.GONE);
						updateSeekProgress();
						notification();
					}
					mplayer = true;
					toolbar_title.setText(playlistname);
					txt_songname.setText(title);
					lv_songlist.smoothScrollToPosition(position_list);
				} else {
					// For any other type, the static player reference is dropped without being
					// released and the time labels are reset.
					txt_totaltime1.setText("0.00");
					txt_curenttime1.setText("0.00");
					mediaPlayer1 = null;
					mplayer = false;

				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		txt_curenttime1.setTypeface(tf);
		txt_totaltime1.setTypeface(tf);
		txt_songname.setTypeface(tf);

	}

	/**
	 * Refreshing the adapter redraws the rows, so the highlighted row and the font level picked up
	 * by font() are applied again.
	 */
	@Override
	protected void onResume() {
		font();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inner class, so rows read and write the activity's position_list and the three lists
	 * directly. The row whose index equals position_list gets the highlighted speaker icon.
	 */
	public class Songlistadapter extends BaseAdapter {
		List<String> data = new ArrayList<String>();
		LayoutInflater inflater;
		TextView tv_songname, tv_chapter_count;
		ImageView img_speaker;
		Database1 db;
		int en_font = 1;
		Typeface tf;
		protected int[] style = {R.style.FontStyle_Small,
				R.style.FontStyle_Medium, R.style.FontStyle_Large, };
		protected int[] styleheader = {R.style.FontStyle_title_small,
				R.style.FontStyle_title_medium, R.style.FontStyle_title_large, };

		public Songlistadapter(Context c, List<String> songlist, int efont) {

			inflater = LayoutInflater.from(c);
			this.en_font = efont;
			data = songlist;
			// The font is loaded once per adapter, not per row.
			tf = Typeface.createFromAsset(c.getAssets(), "fonts/XBZar.ttf");
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position boxed as an Integer rather than the song name.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not used, so each row
			// gets fresh listeners.
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_songlist, null);
			final Context context = v.getContext();
			tv_songname = (TextView) v.findViewById(R.id.tv_songname);
			tv_chapter_count=(TextView)v.findViewById(R.id.tv_chapter_count);
			img_speaker = (ImageView) v.findViewById(R.id.img_speaker);
			tv_songname.setText(data.get(position));
			tv_chapter_count.setText(String.valueOf(position+1)+".");
			
			tv_songname.setTypeface(tf);
			tv_chapter_count.setTypeface(tf);
			// en_font indexes a three-entry style array, so it must be 0, 1 or 2.
			tv_songname.setTextAppearance(context, style[en_font]);
			tv_chapter_count.setTextAppearance(context, style[en_font]);
			if (position >= 0) {

				// Rows are redrawn after each notifyDataSetChanged, which moves the music icon to
				// the current position_list.
				if (position == (position_list)) {
					img_speaker.setImageResource(R.drawable.music);
				} else {
					img_speaker.setImageResource(R.drawable.music_black);
				}
				LogUtils.i(position + " img_pos " + position_list);

			} else {
				img_speaker.setImageResource(R.drawable.music_black);
			}
			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Toast.makeText(Activity_Songlist.this,
							getString(R.string.toast_wait), Toast.LENGTH_SHORT)
							.show();
					// The click sets position_list before refreshing, so the redraw highlights
					// this row at once.
					position_list = position;

					myAdapter.notifyDataSetChanged();
					// Zero-pads the index to three digits, so 7 becomes "007". The value is only
					// logged here.
					pos_list = String.format("%03d", position_list);
					LogUtils.d(position + " position " + pos_list);
					sel_songname = songlist.get(position_list);
					sel_sdcardurl = sdcardlist.get(position_list);
					sel_onlineurl = onlineurllist.get(position_list);

					String songpath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getString(R.string.lbl_foldername) + "/" + sel_songname;
					File file = new File(songpath);
					// A local file plays after the one-second delay with no network check. An
					// online URL plays only if isNetworkAvailable() passes, and otherwise
					// showalert() runs.
					if (file.exists()) {
						Toast.makeText(
								Activity_Songlist.this,
								getString(R.string.lbl_song_available)
										+ songpath, Toast.LENGTH_LONG).show();
						songdataurl = songpath;
						Handler handle = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								play(songdataurl);
							}
						};
						handle.postDelayed(r, 1000);
					} else {
						LogUtils.i("online url" + sel_onlineurl);
						Toast.makeText(
								Activity_Songlist.this,
								getString(R.string.lbl_song_available)
										+ sel_onlineurl, Toast.LENGTH_LONG)
								.show();
						songdataurl = sel_onlineurl;

						if (isNetworkAvailable()) {
							Handler handle = new Handler();
							Runnable r = new Runnable() {
								public void run() {
									play(songdataurl);
								}
							};
							handle.postDelayed(r, 1000);
						} else {
							showalert();
						}
					}

				}
			});
			return v;
		}

	}

	/**
	 * Replaces any current player with a new one for the given path or URL. prepareAsync() loads
	 * it off the main thread and onPrepared starts it. A local file plays without a connection;
	 * a URL only when the connection check passes.
	 */
	public void play(String songdataurl) {

		LogUtils.i("asda" + songdataurl);

		// A path that exists on disk plays even offline. Any other string needs
		// con.getConnection() to be true.
		if (new File(songdataurl).exists() || con.getConnection()) {

			try {
				// Stopping and releasing the old player first keeps a single native player alive.
				// The null assignment makes the next check create a new one.
				if (mediaPlayer1 != null) {
					if (mediaPlayer1.isPlaying()) {
						mediaPlayer1.stop();
						Log.i("", " player stop ");
					}
					mediaPlayer1.release();
					mediaPlayer1 = null;
				}
				if (mediaPlayer1 == null) {
					mediaPlayer1 = new MediaPlayer();
				}

				mediaPlayer1.setOnBufferingUpdateListener(this);
				mediaPlayer1.setOnCompletionListener(this);
				mediaPlayer1.setOnPreparedListener(this);
				mediaPlayer1.setOnErrorListener(this);
				mediaPlayer1.setDataSource(songdataurl);
				// prepareAsync returns at once. Playback starts in onPrepared, and failures reach
				// onError.
				mediaPlayer1.prepareAsync();
				btn_pause.setVisibility(View.VISIBLE);
				btn_play.setVisibility(View.GONE);

			}catch (IllegalArgumentException e) {
				Toast.makeText(this, getString(R.string.toast_error),
						Toast.LENGTH_SHORT).show();
				mediaPlayer1.release();
				mediaPlayer1 = null;
				e.printStackTrace();
			} catch (SecurityException e) {
				Toast.makeText(this, getString(R.string.toast_error),
						Toast.LENGTH_SHORT).show();
				mediaPlayer1.release();
				mediaPlayer1 = null;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Toast.makeText(this, getString(R.string.toast_error),
						Toast.LENGTH_SHORT).show();
				mediaPlayer1.release();
				mediaPlayer1 = null;
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, getString(R.string.toast_error),
						Toast.LENGTH_SHORT).show();
				mediaPlayer1.release();
				mediaPlayer1 = null;
				e.printStackTrace();
			}
		} else {
			if (mediaPlayer1 != null) {
				if (mediaPlayer1.isPlaying()) {
					mediaPlayer1.stop();
					Log.i("", " player stop ");
				}
				mediaPlayer1.release();
				mediaPlayer1 = null;

			}
			txt_totaltime1.setText("0.00");
			txt_curenttime1.setText("0.00");
			mediaPlayer1 = null;
			mplayer = false;
			seekBar2.setProgress(0);
			con.showalert();
		}
		// Runs on every path, so the song title updates even when playback could not start.
		txt_songname.setText(sel_songname);
	}

	/**
	 * Cancelling before notifying replaces id 0, so the notification text shows the new
	 * sel_songname.
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		updateSeekProgress();
		notifycancel();
		notification();
		mplayer = true;
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, getString(R.string.toast_error),
				Toast.LENGTH_SHORT).show();
		mp.release();
		mediaPlayer1 = null;
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Releases and clears the player so the progress loop stops rescheduling itself and play
	 * starts fresh. The resets below do not run if stop() throws, since the exception skips the
	 * rest of the block.
	 */
	public void onCompletion(MediaPlayer mp) {

		// The try covers every step, so a throw from stop() also skips release and leaves
		// mediaPlayer1 set.
		try {
			mediaPlayer1.stop();
			mediaPlayer1.release();
			mediaPlayer1 = null;
			btn_play.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
			txt_totaltime1.setText("0.00");
			txt_curenttime1.setText("0.00");
			seekBar2.setProgress(0);
		}catch (IllegalArgumentException e) {

		} catch (SecurityException e) {

		} catch (IllegalStateException e) {

		}catch (IndexOutOfBoundsException e) {

		}

	}

	/**
	 * The buffered percent is drawn as secondary progress behind the play position.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar2.setSecondaryProgress(percent);
	}

	/**
	 * Reschedules itself every 1000 ms while mediaPlayer1 is non-null. The loop ends once a
	 * completion, error or back press clears the player. Any exception also ends it, because the
	 * repost is inside the try.
	 */
	public void updateSeekProgress() {

		try {
			if (mediaPlayer1 != null) {

				totalDuration1 = mediaPlayer1.getDuration();
				currentDuration1 = mediaPlayer1.getCurrentPosition();
				int progress = getProgressPercentage(currentDuration1,
						totalDuration1);
				seekBar2.setProgress(progress);
				txt_totaltime1.setText("" + milliSecondsToTimer(totalDuration1));
				txt_curenttime1.setText("" + milliSecondsToTimer(currentDuration1));
				// At 100 percent, every notification from this app's manager is cancelled, not
				// only id 0.
				if (progress == 100) {
					nm.cancelAll();
				}
				handler.postDelayed(r, 1000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Works in whole seconds. Example: 90500 of 181000 ms gives 90/181*100 = 49.7, truncated to
	 * 49. With a total under one second the divisor is 0, and the double result is NaN (intValue
	 * 0) or Infinity.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		return percentage.intValue();
	}

	/**
	 * Hours appear only when nonzero, and only seconds are zero-padded. 65000 ms gives "1:05";
	 * 3725000 ms gives 1 h, 2 min, 5 s, which is "1:2:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";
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

	/**
	 * Matches by fully qualified class name against every running service the ActivityManager
	 * reports.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Leaving by back stops and releases the shared player, removes notification id 0 and cancels
	 * the pending refresh, so playback does not outlive the screen this way.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer1 != null) {
			if (mediaPlayer1.isPlaying()) {
				mediaPlayer1.stop();
			}
			mediaPlayer1.release();
			mediaPlayer1 = null;
			notifycancel();
			handler.removeCallbacks(r);
		}

	}

	/**
	 * Builds a tap target that reopens this activity with type "N", the current title, playlist
	 * and position, which onCreate's "N" branch reads back.
	 */
	public void notification() {

		Intent intent = new Intent(Activity_Songlist.this,
				Activity_Songlist.class);
		// CLEAR_TOP brings an existing instance of this activity to the top of its task, clearing
		// any activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("type", "N");
		intent.putExtra("title", sel_songname);
		intent.putExtra("playlistname", playlist);
		intent.putExtra("pos", position_list);

		// Request code 0 with UPDATE_CURRENT keeps one PendingIntent whose extras are refreshed
		// each time. ONE_SHOT lets it fire only once.
		PendingIntent pi = PendingIntent.getActivity(Activity_Songlist.this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(
				getApplicationContext())
				.setContentTitle(getString(R.string.lbl_notifytitle))
				.setContentText(
						getString(R.string.lbl_notifyplay) + sel_songname)
				.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pi).build();

		// Assigning flags replaces whatever flags the builder set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Always id 0, so each call replaces the previous notification, and notifycancel() removes
		// it.
		nm.notify(0, notification);

	}

	/**
	 * Posts the same id-0 notification, but tapping it opens QuranActivity instead of this screen,
	 * then starts the progress loop.
	 */
	public void getPath() {

		edit = sp.edit();
		Log.i("service", "service oncreate db inserted");

		if (playlist.equals("0")) {
			Log.i("inserted", "inserted");
			dbHelper = new Database1(Activity_Songlist.this);
			dbHelper.close();
		}

		Intent intent = new Intent(Activity_Songlist.this, QuranActivity.class);
		PendingIntent pi = PendingIntent.getActivity(Activity_Songlist.this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(
				getApplicationContext())
				.setContentTitle(getString(R.string.lbl_notifytitle))
				.setContentText(
						getString(R.string.lbl_notifyplay) + sel_songname)
				.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pi).build();

		nm.notify(0, notification);
		updateSeekProgress();
	}

	/**
	 * nm is set only inside the notification builders, so before the first notification there is
	 * nothing to cancel.
	 */
	public void notifycancel() {
		if (nm != null) {
			nm.cancel(0);
		}
	}

}
