/*
 * Fills in the footer of a kast item: it shows or hides the footer container, optionally wires a
 * statistics button to a KastStatisticsPanel, and writes an attribution line from the origin
 * channels and the poster's name. The constructor only stores its inputs and loads an icon font;
 * bindFooter does all the view work and reports whether the footer is visible. The Context passed
 * in must implement ActionCallback, since the constructor casts it.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.kast.shared.callbacks.ActionCallback;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class KastSocialBar {
    ActionCallback host;
    public Context context;
    public View footerView;
    public long kastId,extraId,statsTarget;
    String kastedBy = "", kastTitle = "";
    int statsMode;
    public String originChannels;
    public KastStatisticsPanel statsController;
    /**
     * Read from the AppContext singleton when the object is built, so that singleton must already
     * be set up.
     */
    public DataStore config = AppContext.instance.coreManager;
    public Typeface iconFont;

    public KastSocialBar(Context context, View footerView,long kastId, int statsMode, String kastedBy,
                         String kastTitle, long extraId,long statsTarget,String originChannels) {
        this.context = context;
        this.host = (ActionCallback)context;
        this.footerView = footerView;
        this.kastId = kastId;
        this.kastTitle = kastTitle;
        this.kastedBy = kastedBy;
        this.statsMode = statsMode;
        this.extraId = extraId;
        this.statsTarget= statsTarget;
        this.originChannels = originChannels;
        this.iconFont =  Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    /**
     * With an empty kastedBy the footer is hidden and false is returned; otherwise true. A null
     * kastedBy or originChannels throws NullPointerException.
     */
    public boolean  bindFooter() {
        if (!kastedBy.isEmpty()) {
            footerView.findViewById(R.id.kast_footer).setVisibility(View.VISIBLE);
            // A non-zero statsMode makes the button visible, and then the enable_kast_stats string
            // has the final say: "1" keeps it, any other value hides it. The panel and click
            // listener are created either way.
            if (statsMode != 0) {
                footerView.findViewById(R.id.kf_statistics).setVisibility(View.VISIBLE);
                ((Button)footerView.findViewById(R.id.kf_statistics)).setTypeface(iconFont);
                if(context.getString(R.string.enable_kast_stats).equals("1"))
                    footerView.findViewById(R.id.kf_statistics).setVisibility(View.VISIBLE);
                else
                    footerView.findViewById(R.id.kf_statistics).setVisibility(View.GONE);
                statsController = new KastStatisticsPanel(context, footerView,kastId,extraId);
                // StatsToggleClickListener reads statsController on each click, so the panel has
                // to be assigned before the listener can fire.
                footerView.findViewById(R.id.kf_statistics).setOnClickListener(new StatsToggleClickListener(KastSocialBar.this));
            }
            String kastedby = "";
            if(!originChannels.isEmpty()){
                // Only the first channel is shown, e.g. "news,sports" gives "Origin Channel:
                // news". The blue text colour is set only on this branch.
                String[] channels = originChannels.split(",");

                kastedby = "Origin Channel: "+channels[0];
                ((TextView)footerView.findViewById(R.id.kf_kastedby)).setTextColor(Color.BLUE);

            }
            // Always true here because of the outer check, so the text always ends with "By " and
            // the poster name, on its own line when a channel line precedes it.
            if(!kastedBy.isEmpty()) {
                if(kastedby.isEmpty()){
                    kastedby = "By "+ kastedBy;
                }else{
                    kastedby = kastedby + "\n" + "By "+kastedBy;
                }
            }

            // Always non-empty at this point, since the "By" line was just added.
            if(!kastedby.isEmpty()){
                footerView.findViewById(R.id.kf_kastedby).setVisibility(View.VISIBLE);
                ((TextView) footerView.findViewById(R.id.kf_kastedby)).setText(kastedby);
            }
        } else {

            footerView.findViewById(R.id.kast_footer).setVisibility(View.GONE);
            return false;
        }
        return true;
    }
}
