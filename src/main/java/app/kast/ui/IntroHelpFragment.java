/*
 * Shows one help page made of an image and a line of text, both read from the fragment's
 * arguments. onCreateView inflates the layout into rootView and only then calls populateViews,
 * which looks its views up through rootView and so needs it set first.
 */
package app.kast.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.lanlatro.ufaconnect.R;

public class IntroHelpFragment extends Fragment {
    public View rootView;

    public void populateViews() {
        String imageUrl = getArguments().getString("imageUrl");

        // A non-empty imageUrl is used first, with Glide keeping the transformed result on disk.
        // Only a null or empty URL falls back to the drawable id stored under imageresource.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Load the image from the network
            DrawableTypeRequest request = Glide.with(this).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            request.into((ImageView) rootView.findViewById(R.id.ihf_image));
        } else {
            // Use the default image resource
            ((ImageView) rootView.findViewById(R.id.ihf_image)).setImageResource(getArguments().getInt("imageresource"));
        }

        ((TextView) rootView.findViewById(R.id.ihf_text)).setText(getArguments().getString("helptext"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_intro_help, container, false);
        // Filled in before returning, so the view never appears without its image and text.
        populateViews();
        return rootView;
    }
}
