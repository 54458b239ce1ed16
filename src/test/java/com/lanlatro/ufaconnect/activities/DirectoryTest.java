package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The channel search screen against the API stand-in's directory endpoints. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = new ApiServer(5222);
        api.start(0);
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void theSearchScreenListsTheServersChannelsAndNarrowsThemToTheTypedText() throws Exception {
        api.addChannel("UFAC", "UFAC@townhall", "Town Hall", "Meetings");
        api.addChannel("UFAC", "UFAC@market", "Market Square", "Stalls");
        Registration.register(RuntimeEnvironment.getApplication(), api);

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Registration.runUntil(() -> shownChannels(screen).size() == 2);
        assertEquals("[Town Hall, Market Square]", shownChannels(screen).toString());

        EditText box = screen.findViewById(R.id.asc_searchText);
        box.setText("town");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Registration.runUntil(() -> shownChannels(screen).size() == 1);
        assertEquals("[Town Hall]", shownChannels(screen).toString());
    }

    /** The channel names of the rows the results page draws. */
    private static List<String> shownChannels(SearchActivity screen) {
        List<String> names = new ArrayList<>();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.asc_container);
        if (page == null || page.getView() == null) {
            return names;
        }
        ListView list = page.getView().findViewById(R.id.f_spc_chnlList);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            for (int slot : new int[]{R.id.sitc_channelName1, R.id.sitc_channelName2, R.id.sitc_channelName3}) {
                TextView name = row.findViewById(slot);
                if (name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
                    names.add(name.getText().toString().trim());
                }
            }
        }
        return names;
    }
}
