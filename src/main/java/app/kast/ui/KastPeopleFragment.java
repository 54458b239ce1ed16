/*
 * Fragment that shows a single kast with its media player and a letter icon. onCreateView reads
 * the kast id, inflates the layout, and sets up and loads the content through the base form
 * fragment. bindData shows the player for the current media fields and either draws the letter
 * icon or hides it. A local receiver for finished downloads is registered and unregistered through
 * the base class hooks, and it calls bindData again when this kast's download completes.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.utils.MediaHelper;

public class KastPeopleFragment extends FormFragment {
    /**
     * The receiver is created together with the fragment, so the same instance is registered and
     * later unregistered.
     */
    BroadcastReceiver downloadReceiver = (new DownloadCompleteReceiver(this));

    @Override
    void registerReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.downloadReceiver, new IntentFilter("DownloadManager.Action.Success"));
    }

    @Override
    protected void bindData() {
        // Media that has no local file is treated as plain text: progress and type reset to 0, so
        // the letter icon path below is taken.
        if (this.mediaType != 0 && this.localPath.isEmpty()) {
            this.progress = 0;
            this.mediaType = 0;
        }

        MediaHelper mediaHelper = new MediaHelper(this.getActivity());
        android.support.v4.app.FragmentActivity kastDetailActivity = this.getActivity();
        View rootView = this.rootView;
        int mediaType = this.mediaType;
        int progress = this.progress;
        String localPath = this.localPath;
        long channelId = this.channelId;
        long kastId = this.kastId;
        String fileName = this.fileName;
        int status = this.status;
        int mediaSize = this.mediaSize;
        long lastViewedOn = this.lastViewedOn;
        // The player's saved bundle comes from the state given to onCreateView, or is null on a
        // fresh start.
        Bundle bundle = null;
        if (this.savedState != null) {
            bundle = this.savedState.getBundle("mpBundle");
        }

        mediaHelper.showPlayer(kastDetailActivity, rootView, mediaType, progress, localPath, channelId, kastId, fileName, status, mediaSize, lastViewedOn, bundle, true);
        TextView mkMsgTitle = (TextView)this.rootView.findViewById(R.id.f_mk_MsgTitle);
        // Opaque dark grey is the default, and the icnColor argument replaces it when present.
        int color = 0xff444444;
        Bundle args = this.getArguments();
        if (args.containsKey("icnColor")) {
            color = args.getInt("icnColor");
        }

        if (this.mediaType == 0) {
            TextView alIcn = (TextView)this.rootView.findViewById(R.id.AL_ICN);
            // The letter icon takes the title's first character, or stays blank for an empty title.
            String msgTitle = mkMsgTitle.getText().toString();
            alIcn.setText(msgTitle.isEmpty() ? "" : msgTitle.substring(0, 1).toUpperCase());
            alIcn.setVisibility(0);
            // The circle is tinted with the chosen color and the letter is drawn in white (-1).
            Drawable roundedBitmap = context.getResources().getDrawable(
                    R.drawable.circle_background);
            roundedBitmap.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            alIcn.setTextColor(-1);
            alIcn.setBackgroundDrawable(roundedBitmap);
        } else {
            // 8 is View.GONE, so media kasts show no letter icon.
            this.rootView.findViewById(R.id.AL_ICN).setVisibility(8);
        }
    }

    @Override
    void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.downloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        this.kastId = this.getArguments().getLong("kastID");
        // The saved state is stored before setupKast and loadContent run, so bindData can read the
        // player bundle from it.
        this.savedState = savedInstance;
        this.rootView = inflater.inflate(R.layout.fragment_people, parent, false);
        this.setupKast(this.kastId, this.rootView);
        this.loadContent();
        return this.rootView;
    }
}
