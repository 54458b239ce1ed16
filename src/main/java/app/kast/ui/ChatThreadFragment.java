package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.LKTextProgressBar;

/**
 * A poll kast: its question and options with the share of answers each option has got, which
 * fill in with a short animation. The results are fetched again from the poll's publish node when
 * the page opens, and the page is redrawn when new results arrive (LKPOLLRESULT).
 */
public class ChatThreadFragment extends FormFragment {

    /** Set while a page reads its poll, so a result broadcast waits for the read to finish. */
    static volatile boolean loading = false;

    MessageSender database;
    Handler handler;
    String modifiedOn = "";
    long userId;
    String pollNode = "";
    String pollHost = "";

    final BroadcastReceiver resultReceiver = new KastUpdateReceiver(this);

    {
        // this page's own download receivers, registered by FormFragment in place of the plain ones
        startedReceiver = new ItemProgressReceiver3(this);
        progressReceiver = new ItemProgressReceiver(this);
        successReceiver = new ItemDownloadReceiver(this);
        failedReceiver = new ItemRemovedReceiver(this);
    }

    static final int[] OPTION_IDS = {R.id.f_poll_option1, R.id.f_poll_option2, R.id.f_poll_option3,
            R.id.f_poll_option4, R.id.f_poll_option5};
    static final int[] RESULT_IDS = {R.id.f_poll_result1, R.id.f_poll_result2, R.id.f_poll_result3,
            R.id.f_poll_result4, R.id.f_poll_result5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        this.kastId = getArguments().getLong("kastID");
        this.savedState = savedInstance;
        this.rootView = inflater.inflate(R.layout.fragment_poll, parent, false);
        database = new MessageSender(getActivity());
        handler = new Handler(getActivity().getMainLooper());
        userId = AppContext.instance.coreManager.userId;

        loading = true;
        setupKast(this.kastId, this.rootView);
        loading = false;
        title = kast.getString("question", title);
        modifiedOn = kast.getString("createdon", "");
        pollNode = kast.getString("pollnode", "");
        pollHost = kast.getString("pollnodehost", "");
        loadContent();
        bindKast(kast, rootView, false, true);

        int linkType = kast.getInt("link_type");
        View linked = rootView.findViewById(R.id.f_mk_linked);
        if (linkType != 0) {
            linked.setVisibility(View.VISIBLE);
            linked.setOnClickListener(new KastClickListener(this, linkType, kast.getString("link_id", "0"), kast.getLong("link_channel")));
        } else {
            linked.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.f_mk_chatbtn).setOnClickListener(new KastActivityClickListener2(this));
        String latitude = kast.getString("lat", "");
        if (!latitude.isEmpty() && !latitude.equals("0")) {
            rootView.findViewById(R.id.f_poll_map).setOnClickListener(new MapClickListener2(this, latitude, kast.getString("long", "")));
        } else {
            rootView.findViewById(R.id.f_poll_map).setVisibility(View.GONE);
        }
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));

        if (!pollNode.isEmpty()) {
            new Thread(new ShowToastRunnable(this)).start();
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppContext.activeKastId = kastServerId;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.activeKastId = 0L;
    }

    @Override
    void registerReceiver() {
        super.registerReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resultReceiver, new IntentFilter("LKPOLLRESULT"));
    }

    @Override
    void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resultReceiver);
    }

    /**
     * Shows the poll: question, dates, whether answers stay anonymous, and each option with its
     * share of the answers. A poll that has been answered or has closed shows the results; the
     * bars fill in over a second when animate is set.
     */
    void bindKast(Bundle poll, View root, boolean refreshed, boolean animate) {
        ((TextView) root.findViewById(R.id.f_poll_Question)).setText(poll.getString("question", ""));
        TextView closesOn = (TextView) root.findViewById(R.id.f_poll_ClosedOn);
        closesOn.setText(getString(R.string.poll_closeon) + "-" + viewUtils.formatLocalTime(poll.getString("endson", "")));
        TextView note = (TextView) root.findViewById(R.id.f_poll_msg);
        if (poll.getInt("isanonymous") == 0) {
            note.setText(getString(R.string.poll_traceback));
            note.setTextColor(Color.RED);
        } else {
            note.setText(getString(R.string.poll_anonymity));
            note.setTextColor(Color.BLUE);
        }

        long total = 0;
        for (int i = 1; i <= 5; i++) {
            total += poll.getLong("optioncount" + i);
        }
        boolean showResults = poll.getInt("isparticipated") == 1 || poll.getInt("ispollclosed") == 1;
        for (int i = 0; i < 5; i++) {
            String option = poll.getString("option" + (i + 1), "");
            TextView optionView = (TextView) root.findViewById(OPTION_IDS[i]);
            LKTextProgressBar resultBar = (LKTextProgressBar) root.findViewById(RESULT_IDS[i]);
            if (option.isEmpty()) {
                optionView.setVisibility(View.GONE);
                resultBar.setVisibility(View.GONE);
                continue;
            }
            optionView.setVisibility(View.VISIBLE);
            optionView.setText(option);
            if (!showResults) {
                resultBar.setVisibility(View.GONE);
                continue;
            }
            long count = poll.getLong("optioncount" + (i + 1));
            int percent = total == 0 ? 0 : (int) (count * 100 / total);
            resultBar.setVisibility(View.VISIBLE);
            resultBar.setMax(100);
            resultBar.setText(percent + "% (" + count + ")");
            if (animate) {
                resultBar.setProgress(0);
                new ProgressCountDownTimer(this, 1000, 10, resultBar, percent).start();
            } else {
                resultBar.setProgress(percent);
            }
        }
    }
}
