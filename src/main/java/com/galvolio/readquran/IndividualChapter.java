/*
 * Shows one chapter's number, English and Arabic titles, and description with its verse count, all
 * taken from the intent's count and title extras. onCreate sets the layout, runs the typeface and
 * font setup, builds the toolbar, then fills the four text views by looking the chapter up at
 * count minus one. The toolbar's back arrow closes the screen.
 */
package com.galvolio.readquran;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.galvolio.readquran.utils.Utils;

/**
 * The chapter of the day, opened from its notification with extras count (the chapter's number)
 * and title.
 */
public class IndividualChapter extends Utils {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_chapter);
        // typeface() and font() run before tf, tf_arabic and efont are read further down.
        typeface();
        font();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Actionbar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getIntent().getStringExtra("title"));
        toolbar_title.setTypeface(tf);

        // The count extra arrives as a string, not an int, and a missing or non-numeric value
        // makes parseInt throw, so the screen fails to open. The lookups are zero-based: count
        // "114" gives position 113.
        int count = Integer.parseInt(getIntent().getStringExtra("count"));
        int position = count - 1;
        TextView tv_count = (TextView) findViewById(R.id.tv_chapter_count);
        TextView tv_title = (TextView) findViewById(R.id.tv_chapter_title);
        TextView tv_title_ar = (TextView) findViewById(R.id.tv_chapter_title_arabic);
        TextView tv_desc = (TextView) findViewById(R.id.tv_chapter_desc);
        tv_count.setText(count + ".");
        tv_title.setText(Sura_Names(position));
        tv_title_ar.setText(Sura_Names_Ar(position));
        tv_desc.setText(Sura_Desc(position) + " (" + Sura_Num_Ayahs(position) + ")");
        tv_count.setTextAppearance(this, styleheader[efont]);
        tv_title.setTextAppearance(this, style[efont]);
        tv_desc.setTextAppearance(this, style[efont]);
        tv_title_ar.setTextAppearance(this, style[efont]);
        tv_count.setTypeface(tf);
        tv_title.setTypeface(tf);
        tv_desc.setTypeface(tf);
        // Only the Arabic title gets the Arabic typeface.
        tv_title_ar.setTypeface(tf_arabic);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes this screen, and the item is still passed on to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
