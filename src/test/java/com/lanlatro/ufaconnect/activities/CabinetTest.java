package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.CabinetItem;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The cabinet job, in both cabinet screens: the sync asked of the XMPP server brings its folders and
 * documents (the bulk zip), a folder with a sub-folder shows in the tree, a document shows inside its
 * folder, a tap downloads it and the next tap opens it.
 */
@RunWith(FreshStart.class)
public class CabinetTest {
    private AppOnServers servers;
    private long channel;

    @Before
    public void start() throws Exception {
        servers = new AppOnServers();
        Bundle args = new Bundle();
        args.putLong("serverChannelID", 501);
        args.putString("channelName", "Library");
        args.putInt("ChannelType", 6);
        channel = new MessageSender(servers.app).insertChannel(args, true);
        String pdf = servers.api.publishMedia("agenda.pdf", "application/pdf", "%PDF-1.4 agenda".getBytes(StandardCharsets.US_ASCII));
        servers.xmpp.router().addCabinetFolder(501, 10, 0, "Minutes");
        servers.xmpp.router().addCabinetFolder(501, 20, 10, "2023");
        servers.xmpp.router().addCabinetFolder(501, 11, 0, "Budgets");
        servers.xmpp.router().addCabinetDocument(501, 11, 900, "Agenda", pdf, 4);
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theCabinetSyncsFromTheServerAndItsDocumentDownloadsAndOpens() throws Exception {
        Application app = servers.app;
        // the cabinet that the channel list opens (show_old_cabinet_UI "0"): the folder tree
        CabinetExpandableListView tree = Robolectric.buildActivity(CabinetExpandableListView.class,
                new Intent(app, CabinetExpandableListView.class).putExtra("title", "Library").putExtra("channelid", channel)).setup().get();
        syncYes();
        AppOnServers.runUntil(() -> tree.rootNode.getChildren().size() == 2 && !tree.dialog.isShowing());
        ViewGroup folders = tree.findViewById(R.id.cabx_container);
        List<String> shown = new ArrayList<>();
        collectText(folders, shown);
        assertTrue(shown.toString(), shown.contains("Minutes") && shown.contains("Budgets"));
        assertTrue(!tree.dialog.isShowing());
        View row = find(folders, "Budgets");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick(); // a folder without sub-folders opens its kasts
        KastActivity kasts = Robolectric.buildActivity(KastActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Agenda", ((TextView) kasts.findViewById(R.id.f_mk_MsgTitle)).getText().toString());
        File file = new File(app.getFilesDir(), "LK/" + channel + "/" + new MessageSender(app).getLocalKastId(900) + ".pdf");
        ThumbMediaPlayer media = kasts.findViewById(R.id.ThumbMedia);
        media.performClick(); // not on the device yet: the download starts
        assertNull(shadowOf(app).getNextStartedActivity());
        AppOnServers.runUntil(() -> { media.performClick(); return shadowOf(app).peekNextStartedActivity() != null; });
        assertEquals(file.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("mediaurl"));
        file.delete();

        // the other cabinet screen: the document inside its folder
        CabinetListActivity screen = Robolectric.buildActivity(CabinetListActivity.class, new Intent(app, CabinetListActivity.class)
                .putExtra("title", "Library").putExtra("channelid", channel).putExtra("channelHandle", "@library")).setup().get();
        ListView list = screen.findViewById(R.id.cab_list);
        assertEquals("[Minutes, Budgets]", rows(list).toString());
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.item_view).performClick(); // the documents filed in the folder
        assertEquals("[Agenda]", rows(list).toString());
        shadowOf(list).performItemClick(0); // not on the device yet: the download starts
        assertNull(shadowOf(app).getNextStartedActivity());
        AppOnServers.runUntil(() -> file.exists() && file.getPath().equals(((CabinetItem) list.getItemAtPosition(0)).filePath));
        assertTrue(file.exists());

        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    /** A cabinet that was empty at its first sync gets, at the next sync, the folders that the server has since. */
    @Test
    public void aSecondSyncBringsWhatTheServerHasSince() throws Exception {
        Bundle args = new Bundle();
        args.putLong("serverChannelID", 502);
        args.putInt("ChannelType", 6);
        Intent open = new Intent(servers.app, CabinetListActivity.class).putExtra("channelid", new MessageSender(servers.app).insertChannel(args, true));
        CabinetListActivity first = Robolectric.buildActivity(CabinetListActivity.class, open).setup().get();
        syncYes();
        AppOnServers.runUntil(() -> !first.progressDialog.isShowing());
        assertTrue(rows(first.findViewById(R.id.cab_list)).isEmpty());
        servers.xmpp.router().addCabinetFolder(502, 30, 0, "Reports");
        CabinetListActivity again = Robolectric.buildActivity(CabinetListActivity.class, open).setup().get();
        syncYes();
        AppOnServers.runUntil(() -> !rows(again.findViewById(R.id.cab_list)).isEmpty());
        assertEquals("[Reports]", rows(again.findViewById(R.id.cab_list)).toString());
    }

    /** The view button names the cabinet view the same way on opening as after the Home button. */
    @Test
    public void theViewButtonShowsTheCabinetViewLabelOnOpening() {
        CabinetListActivity screen = Robolectric.buildActivity(CabinetListActivity.class,
                new Intent(servers.app, CabinetListActivity.class).putExtra("title", "Library")).setup().get();
        TextView button = screen.findViewById(R.id.item_view);
        String onOpening = button.getText().toString();
        screen.findViewById(R.id.cab_home).performClick();
        assertEquals(button.getText().toString(), onOpening);
    }

    /** Answers the sync question with Yes. */
    static void syncYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void collectText(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cabNameTxt)).getText().toString());
        }
        return names;
    }
}
