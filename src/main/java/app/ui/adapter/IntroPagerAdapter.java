/*
 * Builds the list of intro screens once in the constructor and serves one IntroHelpFragment per
 * screen. When AppSettings.hasIntro is set, pages come from the parallel arrays
 * AppSettings.introImages and introTexts, numbered from 0; otherwise five built-in pages use
 * bundled drawables and string resources, numbered 1 to 5. getItem copies the chosen page's
 * number, image and text into the new fragment's arguments.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.kast.ui.IntroHelpFragment;

import java.util.ArrayList;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<IntroPage> pages = new ArrayList<>();

    public IntroPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        if (AppSettings.hasIntro) {
            // introTexts is read with the same index, so it must be at least as long as
            // introImages or this throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < AppSettings.introImages.length; i++) {
                IntroPage page = new IntroPage(i, AppSettings.introImages[i], AppSettings.introTexts[i]);
                pages.add(page);
            }
        } else {
            IntroPage page1 = new IntroPage(1, R.drawable.introimg1, context.getResources().getString(R.string.introhelptext1));
            pages.add(page1);

            IntroPage page2 = new IntroPage(2, R.drawable.introimg2, context.getResources().getString(R.string.introhelptext2));
            pages.add(page2);

            IntroPage page3 = new IntroPage(3, R.drawable.introimg3, context.getResources().getString(R.string.introhelptext3));
            pages.add(page3);

            IntroPage page4 = new IntroPage(4, R.drawable.introimg4, context.getResources().getString(R.string.introhelptext4));
            pages.add(page4);

            IntroPage page5 = new IntroPage(5, R.drawable.introimg5, context.getResources().getString(R.string.introhelptext5));
            pages.add(page5);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageno", pages.get(position).pageNo);
        bundle.putInt("imageresource", pages.get(position).imageResource);
        // imageresource is always put, so a page built with the URL constructor sends 0 there; a
        // page built from a resource has a null imageUrl, and the key is left out.
        if (pages.get(position).imageUrl != null)
            bundle.putString("imageUrl", pages.get(position).imageUrl);
        bundle.putString("helptext", pages.get(position).helpText);
        Fragment fragment = new IntroHelpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holder for one screen; each constructor sets either imageResource or imageUrl and leaves the
     * other at 0 or null.
     */
    class IntroPage {
        public int pageNo;
        public int imageResource;
        public String imageUrl = null;
        public String helpText;

        public IntroPage(int pageNo, int resource, String helpText) {
            this.pageNo = pageNo;
            this.imageResource = resource;
            this.helpText = helpText;
        }

        public IntroPage(int pageNo, String imageUrl, String helpText) {
            this.pageNo = pageNo;
            this.imageUrl = imageUrl;
            this.helpText = helpText;
        }
    }
}
