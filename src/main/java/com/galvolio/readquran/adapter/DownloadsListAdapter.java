/*
 * Adapter over a fixed array of Download records. The count and items come straight from the
 * array, and each row shows the record's Title and TStatus.
 */
package com.galvolio.readquran.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolio.readquran.R;
import com.galvolio.readquran.service.Download;

/**
 * DownloadManager's rows: each download's title and status text.
 */
public class DownloadsListAdapter extends BaseAdapter {
    public Download[] objects;
    Activity activity;
    int layout;

    public DownloadsListAdapter(Activity activity, int layout, Download[] objects, ListView list) {
        this.activity = activity;
        this.layout = layout;
        this.objects = objects;
    }

    public int getCount() {
        return objects.length;
    }

    public Object getItem(int position) {
        return objects[position];
    }

    public Download getItemAtPosition(int position) {
        return objects[position];
    }

    public long getItemId(int position) {
        // Row ids are the downloads' NotifyID keys, the same ids Database1 and the download
        // notifications use, so a clicked row's id identifies its download.
        return objects[position].NotifyID;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call without reusing convertView, so each redraw shows
        // the array's current Title and TStatus.
        View v = activity.getLayoutInflater().inflate(layout, parent, false);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(objects[position].Title);
        ((TextView) v.findViewById(R.id.txtStatus)).setText(objects[position].TStatus);
        return v;
    }
}
