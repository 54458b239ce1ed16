/*
 * Inflates a form list cell, sets its title from a FormAsset's tagline and picks its icon glyph
 * and colour by the asset's version; the icon text is drawn in the bundled fontawesome-webfont.ttf
 * typeface.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.feed.FormAsset;

import com.lanlatro.ufaconnect.R;

public class FormCellView
        extends RelativeLayout {
    Typeface iconTypeface;

    public FormCellView(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.view_form_cel_item, this);
        // The asset typeface and view setup are skipped in the layout editor preview, where
        // isInEditMode returns true.
        if (!this.isInEditMode()) {

            this.iconTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fontawesome-webfont.ttf");


            ((TextView) findViewById(R.id.cell_title_txt)).setText("");
            ((TextView) findViewById(R.id.cell_title_txt)).setTypeface(null, Typeface.BOLD);


            ((TextView) findViewById(R.id.icn)).setTypeface(this.iconTypeface);
        }
    }

    public void bindCell(FormAsset assetDetails) {

        ((TextView) findViewById(R.id.cell_title_txt)).setText(assetDetails.tagline);
        // Version 0 hides cell_Icn and shows the default kast glyph in green; any other version
        // shows the file glyph in gray and leaves the visibility of cell_Icn as it was.
        if (assetDetails.version==0){
            findViewById(R.id.cell_Icn).setVisibility(INVISIBLE);
            ((TextView) findViewById(R.id.icn)).setText(R.string.default_kast_icn);
            ((TextView) findViewById(R.id.icn)).setTextColor(getContext().getResources().getColor(R.color.green));
        }
        else{
            ((TextView) findViewById(R.id.icn)).setText(R.string.default_file_icn);
            ((TextView) findViewById(R.id.icn)).setTextColor(Color.GRAY);
        }
    }
}
