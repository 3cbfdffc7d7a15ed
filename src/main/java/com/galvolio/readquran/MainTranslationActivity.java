/*
 * Lists translation titles and opens the chosen translation in QuranActivity. onCreate loads a
 * single string array and hands it to the inner adapter. A tap on a row's text goes through
 * DataTransferInterface.setvalue. setvalue counts taps in a preference, sometimes shows an
 * interstitial, starts QuranActivity with type "T", and finishes this screen. The activity also
 * registers itself as the ListView's item click listener, which only logs. onResume calls font()
 * before redrawing the rows so that their styling is current.
 */
package com.galvolio.readquran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.galvolio.readquran.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MainTranslationActivity extends Utils implements AdapterView.OnItemClickListener, DataTransferInterface {
    /**
     * One array serves as both the "name" and "title" extras. Unlike the recitation screen, no
     * separate value array exists.
     */
    String[] translation_names;
    ListView translation_list;
    Listviewadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translation);
        Analytics(getString(R.string.lbl_translation));
        typeface();
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // setting the title in toolbar
        Actionbar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.lbl_translation));
        toolbar_title.setTypeface(tf);

        NativeExpressAdView nativeAdViewScan = (NativeExpressAdView) findViewById(R.id.nativeAdViewScan);
        AdRequest adRequest;

        // One test device id is added to the request before the native ad loads into the layout's
        // ad view.
        adRequest = new AdRequest.Builder().addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C").build();
        nativeAdViewScan.loadAd(adRequest);

        // get the string arrays from array.xml
        translation_names = getResources().getStringArray(R.array.array_transaction_names);

        // getting the listviews ids
        translation_list = (ListView) findViewById(R.id.translation_list);

        // setting the value to the adapter and setting it to the translation list
        ArrayList<String> name_list = new ArrayList<>();
        // The titles are copied into an ArrayList because that is the type the adapter's
        // constructor takes.
        name_list.addAll(Arrays.asList(translation_names));
        adapter = new Listviewadapter(MainTranslationActivity.this, name_list, MainTranslationActivity.this);
        translation_list.setAdapter(adapter);
        // This listener only logs; opening a translation happens through the TextView click wired
        // in getView.
        translation_list.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        font();
        // font() comes first, so the rows rebuilt by notifyDataSetChanged read the style[efont]
        // and tf it set.
        if(adapter != null) adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen and settings opens ActivitySettings; the superclass still sees
        // every item.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_settings) {
            Intent intent = new Intent(MainTranslationActivity.this, ActivitySettings.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // All four arguments are concatenated into a single log message.
        Log.d("values in listview",""+parent+view+position+id);
    }

    @Override
    public void setvalue(int position) {

        Log.d("data",translation_names[position]);
        // Any multiple of three fires the ad, zero included. If LoadPrefInt returns 0, then 0 % 3
        // == 0, so the ad shows on the first tap and SavePrefInt stores 1. Values 1 and 2 show
        // nothing, and 3 shows the ad again.
        if(LoadPrefInt(TRANS_AD)%3==0){
            interstitial_ad();
        }
        SavePrefInt(TRANS_AD,LoadPrefInt(TRANS_AD)+1);

        Intent intent = new Intent(MainTranslationActivity.this, QuranActivity.class);
        intent.putExtra("name",translation_names[position]);
        intent.putExtra("type","T");
        // pos -1 together with type "T" tells QuranActivity this is a translation chosen from this
        // list.
        intent.putExtra("pos",-1);
        intent.putExtra("title",translation_names[position]);
        startActivity(intent);
        // Finishing here keeps this list out of the back stack once QuranActivity opens.
        finish();
    }

    /**
     * The adapter makes one TextView row per title and forwards taps to the DataTransferInterface
     * given to it, which is this activity.
     */
    public class Listviewadapter extends BaseAdapter {
        public Activity activity;
        ArrayList<String> data = new ArrayList<>();
        LayoutInflater inflater = null;
        DataTransferInterface datatransfer;

        public Listviewadapter(Activity context, ArrayList<String> items, DataTransferInterface datatransfer) {
            activity = context;
            data = items;
            this.datatransfer = datatransfer;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the title; the text is read directly from data.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row; convertView is ignored, so no row view is recycled.
            View vi = mInflater.inflate(R.layout.my_list_item, null);

            TextView tv = (TextView) vi.findViewById(R.id.my_textview);
            // Because position is final, the anonymous listener reports the index of the row it
            // was built for.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datatransfer.setvalue(position);
                }
            });
            Log.d("", "Touched row " + en_font);

            tv.setText(data.get(position));
            tv.setTextAppearance(activity, style[efont]);
            // tf is applied after setTextAppearance, so it overrides any typeface that
            // style[efont] carries.
            tv.setTypeface(tf);
            return vi;
        }
    }
}
