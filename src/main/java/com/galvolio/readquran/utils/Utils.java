/*
 * Base activity that app screens extend to share helpers for Quran content, preferences, dialogs,
 * analytics and ads. Surah names, descriptions, ayah counts and Arabic names come from
 * string-array resources that are re-read on each call. Most saved values go to one private
 * preferences file named by SharedPref_filename. The rating flow uses that file too: ratefun()
 * counts launches there, rate() shows the Rate dialog when ratefun allows it, and the dialog's
 * positive button stores "rated" so later calls stop prompting. Font settings come from the
 * default shared preferences, and GetFolder reads a separate "Pref" file.
 */
package com.galvolio.readquran.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvolio.readquran.R;

public class Utils extends ActionBarActivity {
    static final String EXTRA_MESSAGE = "message";
    /**
     * With 5, the call to ratefun that brings the stored counter to 5 is the first that can return
     * true.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    /**
     * Zero days makes the time test in ratefun pass as soon as the first launch time is stored, so
     * only the launch count and the "rated" flag decide the prompt.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    /**
     * Static, so one instance serves every subclass; getAnalytics fills it on first use and
     * returns it afterwards.
     */
    private static GoogleAnalytics analytics;
    public static String RECEITER_AD = "receiter_ad";
    public static String CHAPTER_AD = "chapter_ad";
    public static String TRANS_AD = "trans_ad";
    public static final boolean SHOULD_PRINT_LOG = true;
    public static final boolean IS_DEBUG = true;
    public final String UTILS_NOTIF = "notif";
    public final String EXTRA_ACTIVITY = "activityFlag";
    public final String EXTRA_ACTIVITY_HOME = "activityHome";
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters
    private static final long MIN_TIME_BW_UPDATES = 30000 * 1; // 30 seconds
    public String USER_COUNTRY = "user_country";
    public String USER_STATE = "user_state";
    public String USER_CITY = "user_city";
    public String USER_LAT = "user_lat";
    public String USER_LNG = "user_lng";
    public String USER_MLAT = "user_mlat";
    public String USER_MLNG = "user_mlng";
    public String USER_STREET = "user_street";
    public static final String USER_NAME = "user_name";
    public static final String USER_COMPASS = "user_compass";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_EMAIL = "user_email";
    public String PREF_TAG = "Quran_pref";
    public String USER_THEME = "user_theme";
    public String[] SURA_NAMES, SURA_DESC, SURA_AYAHS, SURA_NAMES_AR;
    private PendingIntent pendingIntent_1;
    Intent alarmIntent_1;
    public static int timer;
    protected Handler handler_ad = new Handler();
    protected Runnable runnable_ad;
    protected int adInterval = 0;
    public static int startadInterval = 20000;
    protected MenuItem action_qibla;
    public ConnectiveCheckingActivity con;
    InterstitialAd interstitial;
    AdRequest adReq;
    SharedPreferences spref;
    SharedPreferences.Editor editor;
    public static String SharedPref_filename = "Quran_pref";
     /*
     * Font Style
	 */
    protected int[] style = {R.style.FontStyle_Small, R.style.FontStyle_Medium, R.style.FontStyle_Large};
    /**
     * Three entries in small, medium, large order, the same order as style, matching the 0 to 2
     * range that font() gives afont and efont.
     */
    protected int[] styleheader = {R.style.FontStyle_title_small, R.style.FontStyle_title_medium, R.style.FontStyle_title_large};
    protected Typeface tf, tf_arabic;
    SharedPreferences pref;
    protected String ar_font = "1";
    protected String en_font = "1";
    protected String pref_time = "0";
    protected String notify = "0";
    /**
     * Both start at 1 (medium), and font() changes them only for the strings "0", "1" and "2", so
     * any other stored string keeps the previous value.
     */
    protected int afont = 1;
    protected int efont = 1;
    public Toolbar toolbar;
    public TextView toolbar_title;

    protected LocationManager locationManager;

    /*Global Methods*/
    public static void printException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Reloads the whole resource array into SURA_NAMES on every call; position is zero-based, so 0
     * gives the first entry and a position at or past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    public String Sura_Names(int position) {
        SURA_NAMES = getResources().getStringArray(R.array.array_SURA_NAMES);
        String text = SURA_NAMES[position];
        return text;
    }

    /**
     * Returns the entry count, re-read from resources, which bounds valid positions for
     * Sura_Names.
     */
    public int Sura_Names_length() {
        SURA_NAMES = getResources().getStringArray(R.array.array_SURA_NAMES);
        return SURA_NAMES.length;
    }

    /**
     * Same lookup as Sura_Names but on the description array, cached in SURA_DESC.
     */
    public String Sura_Desc(int position) {
        SURA_DESC = getResources().getStringArray(R.array.array_SURA_DESC);
        String desc_name = SURA_DESC[position];
        return desc_name;
    }

    public int Sura_Desc_length() {
        SURA_DESC = getResources().getStringArray(R.array.array_SURA_DESC);
        return SURA_DESC.length;
    }

    /**
     * The ayah count comes back as the resource string itself; callers must parse it if they need
     * a number.
     */
    public String Sura_Num_Ayahs(int position) {
        SURA_AYAHS = getResources().getStringArray(R.array.array_SURA_NUM_AYAHS);
        String ayahs_name = SURA_AYAHS[position];
        return ayahs_name;
    }

    public int Sura_Num_Ayahs_length() {
        SURA_AYAHS = getResources().getStringArray(R.array.array_SURA_NUM_AYAHS);
        return SURA_AYAHS.length;
    }

    /**
     * Arabic-name lookup from its own array, so its index must line up with the other surah
     * arrays.
     */
    public String Sura_Names_Ar(int position) {
        SURA_NAMES_AR = getResources().getStringArray(R.array.array_SURA_NAMES_AR);
        String ar_name = SURA_NAMES_AR[position];
        return ar_name;
    }

    public int Sura_Names_Ar_length() {
        SURA_NAMES_AR = getResources().getStringArray(R.array.array_SURA_NAMES_AR);
        return SURA_NAMES_AR.length;
    }

    /**
     * Returns false when there is no active network, and true only if that network is both
     * available and connected; getActiveNetworkInfo is queried separately for each test.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Passing the flag as both value and mask changes only the fullscreen bit and hides the status
     * bar for this window.
     */
    public void fullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Each call builds new Typeface objects from the bundled font assets; tf and tf_arabic stay
     * null until this runs.
     */
    public void typeface() {
        tf = Typeface.createFromAsset(getAssets(), "fonts/XBZar.ttf");
        tf_arabic = Typeface.createFromAsset(getAssets(), "fonts/Aceh-Darusalam.ttf");
    }

    /**
     * Reads from the default shared preferences, not SharedPref_filename. For example, a stored
     * "arabicfont" of "2" sets afont to 2 (large), and a missing key reads as "1" (medium). notify
     * and pref_time are kept as raw strings, with "0" when absent.
     */
    public void font() {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ar_font = pref.getString("arabicfont", "1");
        en_font = pref.getString("englishfont", "1");
        notify = pref.getString("notification", "0");
        if (en_font.equals("0")) {
            efont = 0;
        } else if (en_font.equals("1")) {
            efont = 1;
        } else if (en_font.equals("2")) {
            efont = 2;
        }

        if (ar_font.equals("0")) {
            afont = 0;
        } else if (ar_font.equals("1")) {
            afont = 1;
        } else if (ar_font.equals("2")) {
            afont = 2;
        }

        pref_time = pref.getString("timeformat", "0");
        LogUtils.i("notification " + pref_time);
    }

    /**
     * Lazily creates the static instance on first call; synchronized is on this activity, while
     * the cached value is shared by all of them.
     */
    public synchronized GoogleAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(this);
        }
        return analytics;
    }

    public void loadlist() {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }

    /**
     * setSupportActionBar must come first, because getSupportActionBar returns the bar only once a
     * toolbar has been installed. It then turns on the home/up button with the ic_back drawable as
     * its icon.
     */
    public void Actionbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    /**
     * Static so any Context can call it. It reads "DlFolder" from a separate "Pref" file, and when
     * the key is missing it returns the external storage root path with "/Quran" appended.
     */
    public static String GetFolder(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        return sp.getString("DlFolder", Environment.getExternalStorageDirectory().getPath() + "/Quran");
    }

    /**
     * Shows the rating prompt; rate() opens it only when ratefun allows.
     */
    public void Rate() {
        new MaterialDialog.Builder(this)
                .title(R.string.rate_title)
                .positiveText(R.string.rate_agree)
                .negativeText(R.string.rate_disagree)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.play_rate_url)));
                        startActivity(i);
                        // Once "rated" is true, ratefun never returns true again, so the prompt
                        // stops for good.
                        saveBoolean("rated", true);

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        // Declining sends the user to the home screen, finishes this activity and
                        // ends the process with System.exit(0).
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        System.exit(0);

                    }
                })
                .show();
    }

    /**
     * Builds a new Tracker from the global_tracker configuration on every call and sends one
     * screen-view hit labelled with title.
     */
    public void Analytics(String title) {
        Tracker t = getAnalytics().newTracker(R.xml.global_tracker);
        t.setScreenName(title);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reports the start and stop of each subclass to GoogleAnalytics for activity tracking;
     * subclasses that override onStart or onStop must call super to keep these reports.
     */
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    public void banner_ad(AdView adView) {

        // The ad request lists fixed test devices, which receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Each call counts as one launch in ratefun, so calling it more than once per app start brings
     * the prompt sooner.
     */
    public void rate() {
        boolean rateFun = ratefun();
        if (rateFun) {
            Rate();
        }
    }

    /**
     * The ad is shown as soon as it finishes loading, so it appears whenever loading completes
     * rather than at a chosen moment. The request is also stored in adReq.
     */
    public void interstitial_ad() {
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_id));
        adReq = new AdRequest.Builder()
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .build();
        interstitial.loadAd(adReq);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    /**
     * Not cancelable, so the user can dismiss it only through the Ok or Cancel button; both
     * buttons just close it.
     */
    public void Alert(String title, String msg) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(msg)
                .cancelable(false)
                .positiveText("Ok")
                .positiveColor(Color.parseColor("#379e24"))
                .negativeText(android.R.string.cancel).negativeColor(Color.parseColor("#379e24"))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .build()
                .show();
    }

    /**
     * commit() writes synchronously on the calling thread. The spref and editor fields are
     * overwritten on each call.
     */
    public void SavePref(String key, String value) {

        spref = getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        editor = spref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void SavePrefBool(String key, boolean value) {
        spref = getSharedPreferences(SharedPref_filename,
                MODE_PRIVATE);
        editor = spref.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    public void SavePrefInt(String key, int value) {
        spref = getSharedPreferences(SharedPref_filename,
                MODE_PRIVATE);
        editor = spref.edit();
        editor.putInt(key, value);
        editor.commit();

    }

    /**
     * Uses local variables but writes to the same file as SavePrefBool, so the two can be used
     * interchangeably for the same key.
     */
    public void saveBoolean(String param, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(param, value);
        editor.commit();
    }

    public void saveLong(String param, long value) {
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(param, value);
        editor.commit();
    }

    /**
     * A missing key returns "", while LoadStringPref returns "0"; choose by the default the caller
     * expects.
     */
    public String LoadPref(String key) {
        spref = getSharedPreferences(SharedPref_filename,
                MODE_PRIVATE);
        String saved = spref.getString(key, "");
        return saved;
    }

    public String LoadStringPref(String key) {
        spref = getSharedPreferences(SharedPref_filename,
                MODE_PRIVATE);
        String saved = spref.getString(key, "0");
        return saved;
    }

    /**
     * Returns a boxed Boolean, false when the key is absent.
     */
    public Boolean LoadPrefBool(String key) {
        spref = getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        Boolean saved = spref.getBoolean(key, false);
        return saved;
    }

    public int LoadPrefInt(String key) {
        spref = getSharedPreferences(SharedPref_filename,
                MODE_PRIVATE);
        int saved = spref.getInt(key, 0);
        return saved;
    }

    /**
     * Same file and "" default as LoadPref.
     */
    public String loadpref(String param) {
        String selectedPosition = getSharedPreferences(SharedPref_filename, MODE_PRIVATE).getString(param, "");
        return selectedPosition;
    }

    public boolean loadBoolean(String param) {
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        boolean selectedPosition = sharedPreferences.getBoolean(param, false);
        return selectedPosition;
    }

    /**
     * A missing key reads as 0, which ratefun takes to mean the first launch time has not yet been
     * recorded.
     */
    public Long loadLong(String param) {
        Long selectedPosition = getSharedPreferences(SharedPref_filename, MODE_PRIVATE).getLong(param, 0);
        return selectedPosition;
    }

    // rate counter
    public boolean ratefun() {
        // Example with 4 stored launches and "rated" false: the count becomes 5 and is saved, 5
        // reaches LAUNCHES_UNTIL_PROMPT, the zero-day wait is already met, so the method returns
        // true and resets the count to 0. Five more calls are then needed before the next prompt.
        Boolean rated = loadBoolean("rated");

        // The count is incremented and saved before any test, so every call counts, including the
        // one that triggers the prompt.
        long launch_count = loadLong("launch_count")
                + 1;
        saveLong("launch_count", launch_count);

        Long date_firstLaunch = loadLong("date_firstlaunch");
        // The first launch time is stored on the first call only, and every later call compares
        // against it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            saveLong("date_firstlaunch", date_firstLaunch);
        }

        boolean rateflag = false;

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {

            // The 1000L literal makes the day-to-millisecond product long arithmetic; with
            // DAYS_UNTIL_PROMPT at 0 it adds nothing.
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) && !rated) {
                rateflag = true;
                // The counter restarts only when the prompt fires; while "rated" is true it keeps
                // growing.
                saveLong("launch_count", 0L);
            }
        }

        return rateflag;
    }

    /**
     * Unlike isOnline, this checks every network the system reports and returns true if any one is
     * CONNECTED, not only the active network; a null manager or list gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Fixed-text, non-cancelable notice with the same button colours as Alert; both buttons only
     * close it.
     */
    public void showalert() {

        new MaterialDialog.Builder(this)
                .title("No Internet Connection")
                .content("Enable your Network Connectivity")
                .cancelable(false)
                .positiveText("Ok")
                .positiveColor(Color.parseColor("#379e24"))
                .negativeText(android.R.string.cancel).negativeColor(Color.parseColor("#379e24"))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .build()
                .show();

    }


    int serverResponseCode = 0;

}
