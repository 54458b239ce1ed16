/*
 * Drives the cabinet screens the way a user would, through the inherited user helper. The server's
 * folders and documents are set on the XMPP router, and each sync is accepted with Yes. Results
 * are read from the screen text and from MessageSender. cabinet() must run first, since it
 * subscribes the channel and returns its server id, which every later router, API and
 * MessageSender call takes. syncTree() starts from home and leaves the tree open, so each test
 * backs out before the next sync or tap from home.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The cabinet job from home, as a new user: a cabinet channel (type 6) subscribed from the intro's
 * search, its folders and documents synced from the XMPP stand-in (the bulk zip, from the API stand-in).
 */
@RunWith(FreshStart.class)
public class CabinetTest extends FromHome {
	/** A cabinet channel subscribed from the intro, recorded by the API stand-in; home shows next. */
	private long cabinet() throws Exception {
		// The returned id is the server's; the local ids are looked up later through
		// MessageSender.
		long library = subscribed("library", "Library", 6);
		assertEquals(1, user.api.subscriberCount(library));
		return library;
	}

	/** The cabinet that home opens (show_old_cabinet_UI "0"), the tree: its sync answered Yes. */
	private void syncTree() throws Exception {
		// The row is found by its position in home's channel list, so home must be the screen in
		// front.
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Library"));
		CabinetExpandableListView tree = user.next(CabinetExpandableListView.class);
		// Yes accepts the sync that the tree offers when it opens.
		user.tap("Yes");
		// Waiting for the tree's dialog to close keeps the next read of the screen from racing the
		// sync.
		user.waitFor("the sync's end", () -> !tree.dialog.isShowing());
	}

	@Test
	public void theTreeSyncsWhatTheServerHasAndItsDocumentDownloadsThenOpensInTheReader() throws Exception {
		long library = cabinet();
		syncTree();
		// With nothing on the server yet, the first sync leaves the tree empty.
		assertTrue(user.text(), user.text().contains("Nothing here"));
		user.back();
		// what the server has since: a folder with a sub-folder, and one with a document
		byte[] pdf = "%PDF-1.4 agenda".getBytes(StandardCharsets.US_ASCII);
		// The arguments read as channel, folder id, parent id and name: parent 0 puts Minutes and
		// Budgets at the top, and 2023 with parent 10 nests under Minutes.
		user.xmpp.router().addCabinetFolder(library, 10, 0, "Minutes");
		user.xmpp.router().addCabinetFolder(library, 20, 10, "2023");
		user.xmpp.router().addCabinetFolder(library, 11, 0, "Budgets");
		// Agenda goes into folder 11 (Budgets) with document id 900, which getLocalKastId maps
		// below; publishMedia puts the PDF bytes on the API server and returns the reference
		// stored with the document.
		user.xmpp.router().addCabinetDocument(library, 11, 900, "Agenda", user.api.publishMedia("agenda.pdf", "application/pdf", pdf), 4);
		// The second sync brings in the four new items; in the check that follows, (?s) lets .*
		// cross line ends, so the pattern checks only the order Minutes, 2023, Budgets.
		syncTree();
		// the folders open as the server's default state says (1): the sub-folder under its folder
		assertTrue(user.text(), user.text().matches("(?s).*Minutes\n.*2023\n.*Budgets.*") && !user.text().contains("Nothing here"));
		// the server's cabinet changes: it announces a sync, which opening the cabinet offers; the new folder arrives
		MessageSender db = new MessageSender(user.app);
		user.back();
		// The folder is added while the tree is closed, so the change reaches the app only through
		// the router's announcement.
		user.xmpp.router().addCabinetFolder(library, 12, 0, "Reports");
		// Polled rather than checked once, because the announcement arrives asynchronously.
		user.waitFor("the announced sync", () -> db.isSyncAvailable(library));
		syncTree();
		// Accepting the offered sync both adds Reports and clears the pending flag.
		assertTrue(user.text(), user.text().contains("Reports") && !db.isSyncAvailable(library));
		user.back();
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Library"));
		user.next(CabinetExpandableListView.class);
		// With the flag cleared by the last sync, opening the cabinet again shows no Yes/No
		// prompt.
		assertNull("no sync offered once synced", user.dialog());

		user.tap("Budgets"); // a folder without sub-folders opens its documents
		// The document's title shows as KastActivity's message title.
		KastActivity kast = user.next(KastActivity.class);
		assertEquals("Agenda", ((TextView) kast.findViewById(R.id.f_mk_MsgTitle)).getText().toString());
		// The download lands under files/LK, keyed by the local channel and kast ids rather than
		// the server's 900; the path is built first so the wait can poll its length.
		File file = new File(user.app.getFilesDir(), "LK/" + db.getLocalChannelId(library) + "/" + db.getLocalKastId(900) + ".pdf");
		user.tap(R.id.ThumbMedia); // not on the device yet: the download starts
		// Waiting on the full length, not on the file existing, keeps the byte comparison from
		// reading a partly written file.
		user.waitFor("the download", () -> file.length() == pdf.length);
		assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
		// With the file now on the device, the same thumbnail tap opens the reader instead of
		// downloading.
		user.tap(R.id.ThumbMedia);
		ReaderViewActivity reader = user.next(ReaderViewActivity.class);
		// Robolectric's WebView shadow records the last URL loaded, which must be the downloaded
		// file's file URI.
		assertEquals(Uri.fromFile(file).toString(), shadowOf((WebView) reader.findViewById(R.id.reader_view)).getLastLoadedUrl());
	}

	@Test
	public void backOnTheLoadingDialogClosesOnlyTheDialog() throws Exception {
		long library = cabinet();
		// One folder on the server gives the sync something to load while back is pressed.
		user.xmpp.router().addCabinetFolder(library, 10, 0, "Minutes");
		// the tree from home: Yes to the sync, back while it loads
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Library"));
		CabinetExpandableListView tree = user.next(CabinetExpandableListView.class);
		user.tap("Yes");
		// Checked right after Yes, while the sync is still running.
		assertTrue("the loading dialog", tree.dialog.isShowing());
		// backOnDialog sends back to the dialog, not to the activity; the next two checks show
		// that it only dismissed the dialog.
		user.backOnDialog();
		assertNull("the loading dialog closed", user.dialog());
		assertFalse("back on the loading dialog left the cabinet", tree.isFinishing());
		// The sync goes on after its dialog closes, and its folder still appears.
		user.waitFor("the synced folder", () -> user.text().contains("Minutes"));
		user.back();
		// the list screen (as in the test below), at its top folder, offering the server's announced sync: the same
		MessageSender db = new MessageSender(user.app);
		user.xmpp.router().addCabinetFolder(library, 11, 0, "Budgets");
		user.waitFor("the announced sync", () -> db.isSyncAvailable(library));
		// Opened directly with the extras that the list screen reads: the title, the local channel
		// id and the handle.
		user.open(new Intent(user.app, CabinetListActivity.class).putExtra("title", "Library")
				.putExtra("channelid", db.getLocalChannelId(library)).putExtra("channelHandle", "@library"));
		CabinetListActivity list = (CabinetListActivity) user.current();
		user.tap("Yes");
		// The list screen keeps its loading dialog in progressDialog, not in the dialog field that
		// the tree uses.
		assertTrue("the loading dialog", list.progressDialog.isShowing());
		user.backOnDialog();
		assertNull("the loading dialog closed", user.dialog());
		assertFalse("back on the loading dialog left the cabinet", list.isFinishing());
		user.waitFor("the synced folders", () -> user.text().contains("Minutes") && user.text().contains("Budgets"));
		// The toolbar title comes from the title extra.
		assertEquals("Library", ((TextView) list.findViewById(R.id.a_h_toolbar_title)).getText().toString());
	}

	@Test
	public void theListShowsItsRowsTheEmptyTextOnlyInAnEmptyFolderAndItsSearchNarrowsThem() throws Exception {
		long library = cabinet();
		user.xmpp.router().addCabinetFolder(library, 10, 0, "Minutes");
		user.xmpp.router().addCabinetFolder(library, 20, 10, "2023");
		user.xmpp.router().addCabinetFolder(library, 11, 0, "Budgets");
		user.xmpp.router().addCabinetDocument(library, 11, 900, "Agenda", "", 4);
		// the list screen, with the extras that home gives it when show_old_cabinet_UI is not "0"
		// (the shipped "0" opens the tree instead, so no tap from home reaches it)
		user.open(new Intent(user.app, CabinetListActivity.class).putExtra("title", "Library")
				.putExtra("channelid", new MessageSender(user.app).getLocalChannelId(library)).putExtra("channelHandle", "@library"));
		// item_view shows the cabinet's label string.
		assertEquals(user.app.getString(R.string.item_view_cab), ((TextView) user.current().findViewById(R.id.item_view)).getText().toString());
		// The list screen offers its sync on opening, as the tree does.
		user.tap("Yes");
		user.waitFor("the folders", () -> user.text().contains("Minutes") && user.text().contains("Budgets"));
		assertFalse(user.text(), user.text().contains("Nothing here"));
		// a folder row counts what it holds: Minutes its sub-folder, Budgets its document
		assertTrue(user.text(), user.text().matches("(?s).*Minutes\n1 Items\n.*Budgets\n1 Items.*"));
		// Minutes holds only 2023, which holds nothing, so the empty text shows there and not on
		// the top level.
		user.tap("Minutes");
		user.tap("2023");
		assertTrue(user.text(), user.text().contains("Nothing here"));
		// Two backs climb from 2023 to Minutes and then to the top folder.
		user.back();
		user.back();
		assertTrue(user.text(), user.text().contains("Budgets") && !user.text().contains("Nothing here"));

		// The search bar stays hidden until the cab_search button shows it.
		assertEquals(View.GONE, user.current().findViewById(R.id.search_view).getVisibility());
		user.tap(R.id.cab_search);
		// The lower-case "bud" still matches Budgets and drops Minutes.
		user.search(R.id.cab_search_txt, "bud");
		assertTrue(user.text(), user.text().contains("Budgets") && !user.text().contains("Minutes"));
	}
}
