/*
 * Posts a daily notification at 10:00 naming a randomly chosen sura, which opens IndividualChapter
 * for it. On a boot broadcast, onReceive sets a repeating daily alarm for the next 10:00 and seeds
 * the stored "kdate". Each alarm broadcast arrives without an action and then posts the
 * notification only at 10:00, and only when today is later than "kdate", after which today is
 * saved. SavePref, loadpref and saveBoolean read and write a private preferences file. The
 * "notification" setting is read from the default preferences.
 */
package com.galvolio.readquran.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.galvolio.readquran.IndividualChapter;
import com.galvolio.readquran.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class NotificationAlertActivity extends BroadcastReceiver {

	int id;
	String text = "";
	public String[] SURA_NAMES;
	int n = 0;
	/**
	 * Upper bound for the random sura: nextInt(m) + 1 yields 1 to 114.
	 */
	int m = 114;
	/**
	 * Value of the "notification" default preference; only "0" lets the daily notification be
	 * posted.
	 */
	String notify = "0";
	int rndInt;
	Random rand;
	Intent resultIntent;
	/**
	 * This private file holds "kdate" and "alarm", separate from the default preferences read in
	 * onReceive.
	 */
	public static String SharedPref_filename = "Quran_pref";
	Context context;
	Context mcontext;
	SharedPreferences.Editor editor;
	SharedPreferences spref;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		mcontext = context;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		notify = pref.getString("notification", "0");
		rand = new Random();
		rndInt = rand.nextInt(m) + 1;

		// Only the boot broadcast carries an action; the alarm intent built below has none, so
		// alarm deliveries take the else branch.
		if (intent.getAction()!=null) {
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				Calendar calNow = Calendar.getInstance();
				LogUtils.i(calNow.get(Calendar.HOUR_OF_DAY) + " Hour " + calNow.get(Calendar.MINUTE));
				Calendar calSet = (Calendar) calNow.clone();
				LogUtils.i(calNow.get(Calendar.HOUR_OF_DAY) + " getalarm 10 " + calNow.get(Calendar.HOUR));
				calSet.set(Calendar.HOUR_OF_DAY, 10);
				calSet.set(Calendar.MINUTE, 0);
				calSet.set(Calendar.SECOND, 0);

				// add a day to the alarm if it has already passed for today
				if (calSet.compareTo(calNow) <= 0) {
					calSet.add(Calendar.DATE, 1);
				}
				Intent intent1 = new Intent(context,NotificationAlertActivity.class);
				// Request code 2 with flags 0 yields the same PendingIntent on every boot, so
				// setRepeating replaces the earlier alarm instead of adding a second one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,2, intent1, 0);
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,calSet.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
				saveBoolean("alarm", true);
				try {
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa",Locale.ENGLISH);
					String formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa",Locale.ENGLISH).format(new java.util.Date());
					String cdate = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(new java.util.Date());
					
					
					// Both values are parsed with the same pattern, so d1 is now to the minute and
					// d2 is 10:00 AM today.
					Date d1 = dateformat.parse(formatter);
					Date d2 = dateformat.parse(cdate+" 10:00 AM");
					
					Integer date = d1.compareTo(d2);
		            // Before 10:00, kdate is set to yesterday so that today's alarm still sees a
		            // later day and notifies; for example, a boot at 08:30 on the 15th stores the
		            // 14th. From 10:00 on, today is stored and the first notification waits until
		            // tomorrow.
		            if (date<0) {
		            	int date1 = calNow.get(Calendar.DATE);
		            	date1 = date1-1;
		            	int month = calNow.get(Calendar.MONTH);
		            	month = month+1;
		            	String sm = ""+month;
		            	if (sm.length()<2){ sm = "0"+sm;}
		            	cdate = calNow.get(Calendar.YEAR)+"-"+sm+"-"+date1;
		            	SavePref("kdate", cdate);
		            	
		        }
		            else{
		            	SavePref("kdate", cdate);
		            }
					
					
					
					
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
				
			}
		}
		else {

			LogUtils.i( notify + " notify " + Sura_Names(rndInt) + " rndInt " + rndInt);
			
			Calendar calNow = Calendar.getInstance();
			LogUtils.i(calNow.get(Calendar.HOUR_OF_DAY) + " Hour "+ calNow.get(Calendar.MINUTE));

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
			// Posting happens only when the broadcast arrives within the 10:00 minute; an alarm
			// delivered after that minute posts nothing that day.
			if (calNow.get(Calendar.HOUR_OF_DAY) == 10 && calNow.get(Calendar.MINUTE) == 0)
			{
				text = Sura_Names(rndInt);
				resultIntent = new Intent(context,IndividualChapter.class);
				resultIntent.putExtra("count", String.valueOf(rndInt));
				resultIntent.putExtra("title", Sura_Names(rndInt));
				// A request code taken from the current time gives each chapter intent its own
				// PendingIntent, so an earlier day's extras are not reused.
				PendingIntent contentintent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), resultIntent, 0);

				Notification n = nBuilder
						.setContentIntent(contentintent)
						.setSmallIcon(R.drawable.icon).setWhen(0)
						.setContentTitle(text)
						.setContentText(context.getString(R.string.dayayat))
						.build();
				
				

				try {
					String cdate ;
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
					Date d1 = dateformat.parse(loadpref("kdate"));
					cdate = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(new java.util.Date());
					Date d2 = dateformat.parse(cdate);
					
			            LogUtils.i(" ", loadpref("kdate")+" kdate "+cdate);
	
					// Date.compareTo returns 1 only when today is strictly after the stored kdate.
					// Saving today afterwards stops a repeat on the same day, and kdate is saved
					// even when the preference suppresses posting.
					Integer date = d2.compareTo(d1);
		            LogUtils.i( " ", "compare"+date);
					if (date==1) {
					if (notify.equals("0")){
					// Fixed id 2 replaces any earlier day's notification instead of stacking.
					nm.notify(2, n);
					}
					SavePref("kdate", cdate);
					
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

		}

	}

	catch (Exception e) {
		e.printStackTrace();
	}
	}

	public void SavePref(String param, String value) {
		spref = mcontext.getSharedPreferences(SharedPref_filename, Context.MODE_PRIVATE);
		editor = spref.edit();
		editor.putString(param, value);
		editor.commit();
	}

	public String loadpref(String param) {

		SharedPreferences shpref = mcontext.getSharedPreferences(SharedPref_filename, Context.MODE_PRIVATE);
		String selectedPosition = shpref.getString(param, "");
		return selectedPosition;
	}

	public void saveBoolean(String param, boolean value) {
		SharedPreferences preferences = mcontext.getSharedPreferences(SharedPref_filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(param, value);
		editor.commit();
	}

	public String Sura_Names(int position) {
		// The array is reloaded on each call. Positions 1 to m map to indexes 0 to m-1, so the
		// array needs at least m entries.
		SURA_NAMES = mcontext.getResources().getStringArray(R.array.array_SURA_NAMES);

		
		String name = SURA_NAMES[position - 1];
		return name;

	}

	public int Sura_Names_length() {

		SURA_NAMES = mcontext.getResources().getStringArray(R.array.array_SURA_NAMES);

		int count = SURA_NAMES.length;
		return count;

	}

}
