/*
 * An activity that lists download records from Database1, refreshes them every two seconds, and
 * lets the user act on one row through a context menu. onCreate fills the list once. When the
 * launching intent has a NotifyID extra, onCreate passes it to DownloadService. It then starts a
 * Timer whose Updater posts UpdateUI to the main thread through the Handler. Tapping a row stores
 * it in SelectedItem. That field shapes the menu built in onCreateContextMenu and is also what
 * onContextItemSelected acts on, through DownloadService intents, database deletes and file
 * deletes. onDestroy cancels the timer.
 */
package com.galvolio.readquran.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolio.readquran.R;
import com.galvolio.readquran.adapter.DownloadsListAdapter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class DownloadManager extends Activity
{
	ListView list;
	Database1 database;
	DownloadsListAdapter AList;
	/**
	 * Written by the item click listener just before the menu opens. Both context menu callbacks
	 * read it, so it must be set before either runs.
	 */
	Download SelectedItem;
	TextView txtLoad;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the Timer thread run on the
	 * UI thread, where views may be changed.
	 */
	Handler handler;
	Timer timer;
	public void setContentView (int layoutResID)
	{
	   super.setContentView(layoutResID);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.download_manager);
			database = new Database1(getBaseContext());
			handler = new Handler();
	        Intent intent = getIntent();
	        // A NotifyID extra is forwarded to DownloadService under the action "RN" before the
	        // list is built.
	        if (intent.hasExtra("NotifyID")) {
	        	Log.i("OGMod", "Recive NotifyID");
	        	int ID = intent.getExtras().getInt("NotifyID");
		        Intent serviceIntent = new Intent(getBaseContext(), DownloadService.class);
	    		serviceIntent.putExtra("Action","RN");
	    		serviceIntent.putExtra("NotifyID", ID);	    		
	    		getBaseContext().startService(serviceIntent);
	    		
			}
	        list = (ListView)findViewById(R.id.lstDownloads);
	        txtLoad= (TextView)findViewById(R.id.txtLoad); 
			// The label shows until rows are known.
			txtLoad.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					SelectedItem = AList.getItemAtPosition(position);
					// The view is registered only for the length of openContextMenu, so a plain
					// tap opens the menu and a long press afterwards does not.
					registerForContextMenu(view);
					openContextMenu(view);
					unregisterForContextMenu(view);
				}
			});
			
			// The first load is synchronous on the UI thread; later loads come from UpdateUI.
			Download[] Dls = database.GetDownloads();
			AList = new DownloadsListAdapter(DownloadManager.this,R.layout.custom_notification_layout,Dls,list);
			list.setAdapter(AList);
			
			if (Dls.length > 0) {
				txtLoad.setText(getString(R.string.loading));
				txtLoad.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}else{
				txtLoad.setText(getString(R.string.NoDownload));
			}
	        TimerTask doAsynchronousTask = new Updater();
	        timer = new Timer();
	        // The first run comes after 1 ms and then every 2000 ms.
	        timer.schedule(doAsynchronousTask, 1, 2000);
	}
	/**
	 * Runs on the Timer's own thread, which must not touch views, so it only posts UpdateUI to the
	 * handler.
	 */
	class Updater extends TimerTask {
	    @Override
	    public void run() {
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	                UpdateUI();
	            }
	        });
	    }
	};
	@Override
	protected void onDestroy() {
		// Stops further ticks so no new UpdateUI posts are queued after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
	public void UpdateUI() {
		try {
			Download[] Dls = database.GetDownloads();
			// When the row count is unchanged, the same adapter is reused with the fresh array.
			// Any change in count builds a new adapter instead and shows the list, or the label when
			// it is empty. Any exception here is dropped, and the next tick tries again.
			if (Dls.length == AList.objects.length) {
				AList.objects = Dls;
				AList.notifyDataSetChanged();
			}else{
				AList = new DownloadsListAdapter(DownloadManager.this,R.layout.custom_notification_layout,Dls,list);
				list.setAdapter(AList);
				txtLoad.setText(getString(R.string.NoDownload));
				txtLoad.setVisibility(Dls.length > 0 ? View.GONE : View.VISIBLE);
				list.setVisibility(Dls.length > 0 ? View.VISIBLE : View.GONE);
			}
		} catch (Exception ex) {}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items, so the options menu is empty.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
			default:
				return false;
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu  menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The existence check is made once per menu build and is used for both the Open/Share and
		// Redownload conditions.
		File value = new File(SelectedItem.FileName);
		if (SelectedItem.Status == 1 && value.exists()) {
			menu.add(0,2,0, getString(R.string.Open));
			menu.add(0,3,0, getString(R.string.Share));
		}
			// Delete is offered for every status.
			menu.add(0,4,0, getString(R.string.Delete));
			if (SelectedItem.Status == 1) {
				// Only status 1 also offers DeleteFL, which removes the record and keeps the file.
				menu.add(0,5,0, getString(R.string.DeleteFL));
			}
		if (SelectedItem.Status == 0) {
			menu.add(0,6,0, getString(R.string.Stop));
		}
		if (SelectedItem.Status == 2 || SelectedItem.Status == 3) {
			// Stop and Resume share id 6, and the service's "SR" action receives both. Statuses 2,
			// 3 and -1 get Resume, and status 0 gets Stop.
			menu.add(0,6,0, getString(R.string.Resume));
		}
		if (SelectedItem.Status == -1) {
			menu.add(0,6,0, getString(R.string.Resume));
		}
		// For example, status 1 with its file gone shows Delete, DeleteFL and Redownload, but no
		// Open or Share.
		if (SelectedItem.Status != 0 && !value.exists()) {
			menu.add(0,7,0, getString(R.string.Redownload));
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The ids here match the ones added in onCreateContextMenu.
		switch(item.getItemId()) {
			case 2:
				try {
					File file = new File(SelectedItem.FileName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "audio/*");
					Intent chooser = Intent.createChooser(intent, getString(R.string.Open));	
					startActivity(chooser);
				}catch (Exception ex) {
					Toast.makeText(getBaseContext(), getString(R.string.NoPlayers), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/mp3");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SelectedItem.FileName)));
				startActivity(Intent.createChooser(share, getString(R.string.Share)));
				break;
			case 4:
				// Case 4 asks the service to delete, then removes the database row and the file,
				// and rebuilds the adapter from the fresh query.
				txtLoad.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				Intent i = new Intent(getBaseContext(), DownloadService.class);
        		i.putExtra("Action","Delete");
        		i.putExtra("NotifyID", SelectedItem.NotifyID);
        		getBaseContext().startService(i);
        		database.DeleteDownload(SelectedItem.NotifyID);
        		File file = new File(SelectedItem.FileName);
    			file.delete();
    			Toast.makeText(getBaseContext(), getString(R.string.FileDeleted), Toast.LENGTH_SHORT).show();
				Download[] Dls = database.GetDownloads();
				AList = new DownloadsListAdapter(DownloadManager.this,R.layout.custom_notification_layout,Dls,list);
				list.setAdapter(AList);
				if (Dls.length > 0) {
					txtLoad.setText(getString(R.string.loading));
					txtLoad.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}else{
					txtLoad.setText(R.string.NoDownload);
				}
				break;
			case 5:
				txtLoad.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				// Removes only the database row; the file stays on disk.
				database.DeleteDownload(SelectedItem.NotifyID);
				Download[] DL = database.GetDownloads();
				AList = new DownloadsListAdapter(DownloadManager.this,R.layout.custom_notification_layout,DL,list);
				list.setAdapter(AList);
				if (DL.length > 0) {
					txtLoad.setText(getString(R.string.loading));
					txtLoad.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}else{
					txtLoad.setText(getString(R.string.NoDownload));
				}
				break;
			case 6:
				Intent stopResume = new Intent(getBaseContext(), DownloadService.class);
        		stopResume.putExtra("Action","SR");
        		stopResume.putExtra("NotifyID", SelectedItem.NotifyID);
        		getBaseContext().startService(stopResume);
				break;
			case 7:
				// Any leftover file is removed before the service is asked to download again under
				// the "Redl" action.
				File oldFile = new File(SelectedItem.FileName);
    			oldFile.delete();
    			Intent redownload = new Intent(getBaseContext(), DownloadService.class);
        		redownload.putExtra("Action","Redl");
        		redownload.putExtra("NotifyID", SelectedItem.NotifyID);
        		getBaseContext().startService(redownload);
				break;
		}
		// Returns true for every id, including ones no case handles.
		return true;
	}
}
