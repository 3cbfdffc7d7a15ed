/*
 * Adapter over a list of playlist names. Each row inflates my_list_item and sets its text and its
 * text appearance from the style entry at efont.
 */
package com.galvolio.readquran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvolio.readquran.R;

import java.util.List;

/**
 * Rows of the playlist choosers: one playlist name each, at the text size efont picks.
 */
public class Playlistadapter extends BaseAdapter {
    Context context;
    List<String> names, ids;
    int efont;
    /**
     * Indexed by efont as 0 small, 1 medium and 2 large; any other efont makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    protected int[] style = {R.style.FontStyle_Small, R.style.FontStyle_Medium, R.style.FontStyle_Large};

    public Playlistadapter(Context context, List<String> names, List<String> ids, int efont) {
        this.context = context;
        this.names = names;
        this.ids = ids;
        this.efont = efont;
    }

    public int getCount() {
        // The row count follows names alone, and an empty list gives no rows.
        return names.size();
    }

    public Object getItem(int position) {
        return names.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, not database keys.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = LayoutInflater.from(context).inflate(R.layout.my_list_item, parent, false);
        TextView tv = (TextView) vi.findViewById(R.id.my_textview);
        tv.setText(names.get(position));
        tv.setTextAppearance(context, style[efont]);
        return vi;
    }
}
