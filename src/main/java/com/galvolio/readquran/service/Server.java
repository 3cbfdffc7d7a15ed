/*
 * Converts a video to an MP3 on a remote web service and reports its progress through the shared
 * download state and NotificationsManager. GetMP3 drives the job. GetInfo first submits the video,
 * then SendRequest runs on a worker thread while the calling thread polls GetProg once a second.
 * If the job is still unfinished after that, GetMP3 polls CheckRequset until it reports 100%. The
 * volatile fields carry the job id, file name, message and flags between the worker thread and the
 * polling thread. Cancel and Delete are read once per poll through isExit.
 */
package com.galvolio.readquran.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galvolio.readquran.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("DefaultLocale") public class Server {

	/**
	 * SendRequest's worker thread sets this and GetMP3's loop reads it; volatile makes the write
	 * visible to the polling thread.
	 */
	volatile Boolean Finish = false;
	/**
	 * Cancel and Delete are set from outside this class and checked by isExit on every poll
	 * second.
	 */
	volatile Boolean Cancel = false;
	volatile Boolean Delete = false;
	/**
	 * Job id: GetInfo sets it, SendRequest replaces it from its reply, and GetProg and
	 * CheckRequset send it.
	 */
	volatile String uniqueId = "";
	volatile String mp3File = "";
	volatile String Msg = "";
	/**
	 * Each CheckRequset call sends this value, then stores the second field of the reply for the
	 * next call; SendRequest resets it to "0".
	 */
	String logLength = "0";
	NotificationsManager mgr;
	Context mCtx;
	DownloadService.State state;

	public Server( Context mCtx , NotificationsManager mgr, DownloadService.State state) {
		this.mgr = mgr;
		this.mCtx = mCtx;
		this.state = state;
		// A no-argument Handler binds to the Looper of the constructing thread, so building a
		// Server on a thread without a Looper throws.
		mHandler = new Handler();
	}

	// Status codes: 0 finished, 2 error, 3 cancelled, 4 deleted, 5 in progress
	public boolean GetMP3() throws InterruptedException {

		// GetInfo runs synchronously. It either fills Msg, with a ready file or an error, or
		// leaves Msg empty and stores a job id.
		GetInfo();
		if (Msg.equals("")) {

			// SendRequest blocks until the server finishes its first stage, so it runs on its own
			// thread while this thread polls the log.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					SendRequest();
				}
			});
			t.start();
			state.download.TStatus = mCtx.getString(R.string.SendRequest);
			state.download.Status = 5;
			mgr.updateNotification(state);
			
		GetProg();
		state.download.TStatus = mCtx.getString(R.string.Fetch);
		mgr.updateNotification(state);
		// The loop ends only once SendRequest sets Finish, which it also does on failure; a cancel
		// leaves early through isExit.
		while (true) {
			if (Finish == true) {
				break;
			}
				String prog = GetProg();
				if (isExit()==true){ return false; } 
			// Only log bodies of one to three characters are treated as percentages, such as "45"
			// or "100". "Error" (five characters) and an empty body are skipped, and short
			// non-numeric text is caught below.
			if (prog.length() > 0 && prog.length() < 4){
				state.download.TStatus = mCtx.getString(R.string.Fetch)+" (" + prog +"%)";
				
				try{mgr.updateNotification(state, Integer.valueOf(prog).intValue());}
				catch(NumberFormatException e) {
			         e.printStackTrace();
			     }
			}
			Thread.sleep(1000);
		}
		// A non-empty Msg here means SendRequest already received a final success or error reply.
		if(!Msg.equals("")){
			if (Msg.equals("Success!"))
			{
				state.download.TStatus = mCtx.getString(R.string.Converting);
				mgr.updateNotification(state);
				state.download.URL = "http://www.youtube-to-mp3free.com/index.php?mp3=" + mp3File;
				state.download.Status = 0;
			}
			else {
				state.download.TStatus = Msg;
				state.download.Status = 2;
				mgr.updateNotification(state);
				return false;
			}
		}
		else
		{
		state.download.TStatus = mCtx.getString(R.string.Converting);
		state.download.Status = 5;
		mgr.updateNotification(state);
		// An empty Msg means the server is still converting, so progress is polled each second
		// until CheckRequset reports 100.
		String res = CheckRequset();
		state.download.TStatus = mCtx.getString(R.string.Converting)+"(0%)";
		mgr.updateNotification(state);
		while (!(Integer.parseInt(res) >= 100)) {
			
			if (isExit()==true){ return false;}
			Thread.sleep(1000);
			res = CheckRequset();
			// CheckRequset returns "-1" both for the server's error flag and for any failed
			// request, so one network failure ends the job as an error.
			if (res == null || Integer.parseInt(res) <= -1) {
				state.download.TStatus =mCtx.getString(R.string.Error);
				state.download.Status = 2;
				mgr.updateNotification(state);
				return false;
			}
			state.download.TStatus = mCtx.getString(R.string.Converting)+" (" + res +"%)";
			mgr.updateNotification(state , (Integer.parseInt(res)));

		}
		
		state.download.TStatus = mCtx.getString(R.string.Converting);
		mgr.updateNotification(state);
		state.download.URL = "http://www.youtube-to-mp3free.com/index.php?mp3=" + mp3File;
		state.download.Status = 0;
	}
	}
	
		else
			if (!Msg.equals("Success!")){
				state.download.TStatus = Msg;
				state.download.Status = 2;
				mgr.updateNotification(state);
				return false;
			}
			else{
				state.download.TStatus = mCtx.getString(R.string.Converting);
				mgr.updateNotification(state);
				state.download.URL = "http://www.youtube-to-mp3free.com/index.php?mp3=" + mp3File;
				state.download.Status = 0;
			} 
	
		return true;
 
	}
	
	/**
	 * Returns true when Cancel is set, after marking the status 4 if Delete is also set, or 3 if
	 * not, and pushing the notification; GetMP3 then returns false.
	 */
	public boolean isExit(){
		if (Cancel == true ){
			if (Delete == true){
				state.download.Status = 4;
			}
			else{
				state.download.Status = 3;}
			state.download.URL = "mp3";
			state.download.TStatus = mCtx.getString(R.string.Stopped);
			mgr.updateNotification(state);
			return true;}
		else 
			return false;
	}

	@SuppressLint("DefaultLocale") public String GetProg() {

		// A new client per call, shut down in finally, keeps connections from piling up across the
		// one-second polls; any exception returns "Error", which the caller's length check skips.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httppost = new HttpGet(
				"http://www.youtube-to-mp3free.com/logs/" + uniqueId + ".log");
		try {
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return "Error";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}

	@SuppressLint("DefaultLocale")public void GetInfo() {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.youtube-to-mp3free.com/getinfo.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("youtubeURL",
					"https://www.youtube.com/watch?v=" + state.download.VideoID));
			nameValuePairs.add(new BasicNameValuePair("quality", "" + state.download.Quality));
			nameValuePairs.add(new BasicNameValuePair("submit", "Go"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			// Any reply containing "mp3" is taken as a finished file name; any other reply is kept
			// whole as the job id.
			if (result.contains("mp3")) {
				Msg = "Success!";
				mp3File = result;
			} else {
				uniqueId = result;
				Log.d("Server", uniqueId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Msg = mCtx.getString(R.string.Err);
		}
	}

	@SuppressLint("DefaultLocale")public void SendRequest() {

		try {
			// Resetting the flag makes the polling loop wait for this request even if an earlier
			// run left it true.
			Finish = false;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.youtube-to-mp3free.com/index.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("youtubeURL",
					"https://www.youtube.com/watch?v=" + state.download.VideoID));
			nameValuePairs.add(new BasicNameValuePair("submit", "Go"));
			nameValuePairs.add(new BasicNameValuePair("uniqueID", uniqueId));
			nameValuePairs.add(new BasicNameValuePair("quality",""+ state.download.Quality));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			// Unescaping "\/" to "/" lets the JustAfter markers and the file path match.
			String result = EntityUtils.toString(response.getEntity()).replace(
					"\\/", "/");

			result = Utils1.ConvertNetChar(result);
			uniqueId = Utils1.JustAfter(result, "uniqueId=", "&");
			mp3File = Utils1.JustAfter(result, "updateConversionProgress(\"",
					"\"");
			logLength = "0";
			Msg = "";
			// With no progress-call marker in the reply, the body text is checked for error or
			// success wording; if neither matches, Msg stays empty and GetMP3 moves on to the
			// conversion poll.
			if (mp3File == null) {
				mp3File = Utils1.JustAfter(result, "<body>", "</body>");
				if (mp3File.toLowerCase()
						.contains("error generating mp3 file")) {
					Msg = mCtx.getString(R.string.Error);
				} else if (mp3File.toLowerCase().contains("error downloading video")) {
					Msg = mCtx.getString(R.string.Error);
				} else if (mp3File.toLowerCase().contains("success")) {
					Msg = "Success!";
					mp3File = Utils1.JustAfter(mp3File, "mp3=", "\"");
				}
			}
			Log.d("Server", "" + uniqueId);
			Log.d("Server", "" + mp3File);
			// Set last, so GetMP3 reads uniqueId, mp3File and Msg only once they are final.
			Finish = true;

		} catch (Exception e) {
			e.printStackTrace();
			Msg = mCtx.getString(R.string.Err);
			// This is also set on failure; otherwise GetMP3's loop would never end.
			Finish = true;
		}
	}

	public String CheckRequset() {

		// Returned unchanged if the request or the parsing throws.
		String s = "-1";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(
					"http://www.youtube-to-mp3free.com/ffmpeg_progress.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId));
			nameValuePairs.add(new BasicNameValuePair("logLength", logLength));
			nameValuePairs.add(new BasicNameValuePair("mp3File", mp3File));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// The reply is expected as four "|"-separated fields: percent, log length, done flag
			// and error flag. Fewer fields throw while logging, and "-1" is returned.
			String[] separated = EntityUtils.toString(response.getEntity())
					.split("\\|");
			Log.d("Server", separated[0] + "," + separated[1] + ","
					+ separated[2] + "," + separated[3]);
			logLength = separated[1];
			// The error flag wins over the done flag. For example, "37|1200|0|0" gives "37",
			// "90|1500|1|0" gives "100" and "90|1500|1|1" gives "-1".
			s = Integer.parseInt(separated[3]) == 1 ? "-1" : Integer.parseInt(separated[2]) == 1 ? "100" : separated[0];
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return s;
	}
	
	

	private Handler mHandler;
	/**
	 * Shows its text as a long toast using the application context; a toast has to be shown from a
	 * Looper thread, such as the one mHandler is bound to.
	 */
	private class ToastRunnable implements Runnable {
		String mText;

		public ToastRunnable(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(mCtx.getApplicationContext(), mText, Toast.LENGTH_LONG).show();
		}
	}
	

}
