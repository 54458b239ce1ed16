/*
 * Runs a one-to-one chat between the launched app and a second device B, an OtherDevice on the
 * same servers. B sends raw lkkast messages and reads what the app sends. The test covers text, a
 * swipe-to-share row, the layout of both sides, a reply, and image, audio and location attachments
 * each way. It also covers a download, a gallery delete, and copy and forward, always checked in
 * the order B receives them. Helpers wrap the repeated steps: send builds B's message XML, row and
 * shown find laid-out list rows, pictureShown checks a loaded picture's size, and downloaded reads
 * the download status from MessageSender. Native graphics and a fixed 360 by 720 dp screen make
 * positions and sizes measurable.
 */
package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.OtherDevice;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.ChatAudioEditorActivity;
import com.lanlatro.ufaconnect.activities.ChatImageEditorActivity;
import com.lanlatro.ufaconnect.activities.FullScreenImageAMainActivity;
import com.lanlatro.ufaconnect.activities.GalleryActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.ShareActivity;
import com.lanlatro.ufaconnect.activities.ShareLocation;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat job between two devices through the stand-ins of both servers: the app, started from the
 * launcher, and device B, a plain Smack client that speaks as the app does.
 */
@RunWith(FreshStart.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
@Config(application = LKApp.class, qualifiers = "w360dp-h720dp")
public class ChatOverXmppTest {
	private UserPath path;
	/**
	 * Created inside the test once the app is on home; stop checks for null in case the test fails
	 * before that.
	 */
	private OtherDevice b;

	@Before
	public void start() throws Exception {
		path = new UserPath();
	}

	@After
	public void stop() {
		if (b != null) {
			b.stop();
		}
		path.stop();
	}

	@Test
	public void textReplyImageAudioAndLocationGoBothWaysInOrder() throws Exception {
		// a is the id that launchToHome returns; send uses it as the recipient of every message
		// from B.
		String a = path.launchToHome();
		b = new OtherDevice(path, "ABCdevice-b");
		// Spaces travel as plus signs: B sends Hello+A and the app shows Hello A, and the app's
		// own texts reach B in the same form.
		String b1 = send(a, "0", "Hello+A", "");

		path.waitFor("B's chat on the home list", () -> path.text().contains("Hello A"));
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen
		path.tapItem(R.id.fsc_subchnlList, path.position(R.id.fsc_subchnlList, "Hello A"));
		KastChatActivity chat = path.next(KastChatActivity.class);
		ListView list = chat.findViewById(R.id.chat_msglist);
		path.waitFor("B's message laid out", () -> list.getChildCount() > 0 && path.text().contains("Hello A"));

		// the toolbar shows B's name above the number
		View name = chat.findViewById(R.id.a_kast_Chat_toolbar_title);
		int[] at = new int[2], below = new int[2];
		name.getLocationOnScreen(at);
		chat.findViewById(R.id.a_kast_Chat_toolbar_titlesub).getLocationOnScreen(below);
		assertEquals("Bea", ((TextView) name).getText().toString());
		// The title's bottom edge must be at or above the subtitle's top edge on screen.
		assertTrue(at[1] + name.getHeight() <= below[1]);

		// its row shows no share or delete action until a finger swipes it left, and then the share action beside the message
		View first = list.getChildAt(0);
		View share = first.findViewById(R.id.hiddenrow_right);
		assertFalse(share.isShown() || first.findViewById(R.id.hiddenrow_left).isShown());
		// A drag from x 300 to x 100 at mid-height, 200 pixels to the left, is the swipe that
		// uncovers the share action.
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, first.getHeight() / 2f, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, first.getHeight() / 2f, 0));
		path.settle(100);
		assertTrue(share.findViewById(R.id.doshare).isShown());
		assertEquals("Share", ((TextView) share.findViewById(R.id.sharetitle)).getText().toString());
		View visible = first.findViewById(R.id.visiblerow);
		// The action lies to the right of the row's visible part and ends no lower than it.
		assertTrue(share.getBottom() <= visible.getBottom() && share.getLeft() >= visible.getRight());
		share.performClick();
		// The started intent carries the actual share intent in its EXTRA_INTENT extra.
		Intent shared = shadowOf(path.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hello A", shared.getStringExtra(Intent.EXTRA_TEXT));
		// Lifting the finger at x 250 closes the row again.
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, first.getHeight() / 2f, 0));
		assertFalse(share.isShown());

		// three messages in a row, each sent with the rows on screen
		for (String text : new String[] {"Hi B", "How are you", "See you"}) {
			path.type(R.id.chat_msg, text);
			path.tap(R.id.chat_msg_send);
		}
		// B receives the three texts in send order, each with spaces as plus signs.
		for (String text : new String[] {"Hi+B", "How+are+you", "See+you"}) {
			assertEquals(text, b.next().getFirstElement("cmc").getText());
		}
		// B's message lies left, the user's own right, both readable on the screen, the four rows on it
		TextView hers = shown(list, "Hello A"), mine = shown(list, "Hi B");
		hers.getLocationOnScreen(at);
		mine.getLocationOnScreen(below);
		assertTrue(hers.getWidth() > 0 && mine.getWidth() > 0 && 0 <= at[0] && below[0] + mine.getWidth() <= list.getWidth());
		// Her message both starts and ends further left than the user's.
		assertTrue(at[0] < below[0] && at[0] + hers.getWidth() < below[0] + mine.getWidth());
		shown(list, "See you");
		// With four rows, the first must start at or below the list's top and the last must end
		// within its height, so no row is cut.
		assertTrue(list.getChildCount() == 4 && list.getChildAt(0).getTop() >= 0 && list.getChildAt(3).getBottom() <= list.getHeight());

		// a reply to B's message: long press on it, the reply icon, the text
		longPress(list, 0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.a_kast_Chat_copy_icon).getVisibility());
		path.tap(R.id.a_kast_Chat_reply_icon);
		path.type(R.id.chat_msg, "Sure");
		path.tap(R.id.chat_msg_send);
		StandardExtensionElement reply = b.next();
		// The reply carries, in cmrid, the uid that send returned for B's first message.
		assertEquals(b1, reply.getFirstElement("cmrid").getText());

		// an image from the gallery, an audio file from the library and where the device is, each sent from its editor
		attach(R.id.newc_showimagebtn);
		// The picker's answer is a file URI to the 64 by 48 JPEG that file makes.
		path.answerPicker(Uri.fromFile(file("photo.jpeg")));
		sendFrom(ChatImageEditorActivity.class, R.id.image_editor_send);
		// Row 5, because the five text rows come first, at positions 0 to 4.
		pictureShown(list, 5); // in the open chat at once
		StandardExtensionElement image = b.next();
		// cmct gives the media type: 1 for an image here, 3 for audio and 5 for a location below,
		// 0 for text.
		assertEquals("1", image.getFirstElement("cmct").getText());
		assertTrue(download(image.getFirstElement("cmurl").getText()) > 0);
		attach(R.id.newc_showaudiobtn);
		path.tap("Choose from library");
		path.answerPicker(Uri.fromFile(file("talk.mp3")));
		sendFrom(ChatAudioEditorActivity.class, R.id.audio_editor_send);
		StandardExtensionElement audio = b.next();
		assertEquals("3", audio.getFirstElement("cmct").getText());
		// 2048 bytes is the size file writes for any name not ending in .jpeg, so the whole audio
		// came through.
		assertEquals(2048, download(audio.getFirstElement("cmurl").getText()));
		attach(R.id.newc_showlocbtn);
		path.next(ShareLocation.class);
		Location here = new Location("gps");
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		AppContext.instance.notifier.onLocationChanged(here);
		// The wait ends once no dialog shows after the location arrives.
		path.waitFor("the location shown", () -> path.dialog() == null);
		path.tap(R.id.a_sl_send);
		// The location goes through the image editor, which sends at once and returns to the chat.
		path.next(ChatImageEditorActivity.class); // sends at once
		path.next(KastChatActivity.class);
		StandardExtensionElement location = b.next();
		assertEquals("5", location.getFirstElement("cmct").getText());
		assertEquals("51.5", location.getFirstElement("cmlat").getText());

		// B answers with an image, an audio file and a location; the app shows them and downloads the image
		String url = path.api.publishMedia("b.jpeg", "image/jpeg", java.nio.file.Files.readAllBytes(file("b.jpeg").toPath()));
		// B's image is uploaded first so that its URL can go in cmurl; the location message reuses
		// the same URL.
		String b2 = send(a, "1", "", "<cmurl>" + url + "</cmurl><cms>3</cms>");
		send(a, "3", "", "<cmurl>" + path.api.publishMedia("b.mp3", "audio/mpeg", new byte[9]) + "</cmurl><cms>9</cms>");
		send(a, "5", "", "<cmurl>" + url + "</cmurl><cms>3</cms><cmlat>48.85</cmlat><cmlog>2.35</cmlog>");
		MessageSender db = new MessageSender(path.app);
		// The 8 rows already there plus B's 3 make 11, with B's image at position 8.
		path.waitFor("B's media in the chat", () -> list.getAdapter().getCount() == 11);
		// row returns null and scrolls while position 8 is off screen, so the wait retries until
		// the row is laid out.
		path.waitFor("B's image on the screen", () -> row(list, 8) != null);
		row(list, 8).findViewById(R.id.ip_download).performClick();
		// downloaded treats a MediaDLStatus of 2 as finished.
		path.waitFor("B's image downloaded", () -> downloaded(db, b2));
		pictureShown(list, 8);

		// B's picture, opened full screen from the chat's gallery and deleted there: its file is gone
		Cursor row = db.getChatMessageByUid(b2);
		// The file lives under the app's files dir at LK/Chat/<thread id>/<media path>, both read
		// from the message's row.
		File picture = new File(path.app.getFilesDir(), "LK/Chat/" + row.getLong(row.getColumnIndexOrThrow("PThreadID")) + "/" + row.getString(row.getColumnIndexOrThrow("MediaPath")));
		row.close();
		assertTrue(picture.exists());
		path.menu(R.id.action_thread_gellary);
		path.next(GalleryActivity.class);
		path.tap(R.id.country_photo); // the newest picture: B's
		path.next(FullScreenImageAMainActivity.class);
		path.tap(R.id.delete);
		assertFalse(picture.exists());
		path.back();
		path.back();
		path.waitFor("the chat", () -> path.current() == chat);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatMessage m = (ChatMessage) list.getAdapter().getItem(i);
			shown.add(m.mediaType + ":" + m.text);
		}
		// Each row is shown as mediaType:text; only the app's own audio shows its file name as
		// text.
		assertEquals("[0:Hello A, 0:Hi B, 0:How are you, 0:See you, 0:Sure, 1:, 3:talk.mp3, 5:, 1:, 3:, 5:]", shown.toString());

		// copy and forward a message of this one-to-one chat: it lands in the message box of the chat picked
		longPress(list, 0);
		path.tap(R.id.a_kast_Chat_copy_icon);
		ClipboardManager clipboard = (ClipboardManager) path.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello A", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, 0);
		path.tap(R.id.a_kast_Chat_share_icon);
		path.next(ShareActivity.class);
		// Position 0 of the share list is B's chat, as the forward's cmtdid confirms.
		path.tapItem(R.id.a_share_list, 0);
		path.next(KastChatActivity.class);
		// The forwarded text is already in the message box, so only send is tapped.
		path.tap(R.id.chat_msg_send);
		StandardExtensionElement forward = b.next();
		assertEquals("Hello+A", forward.getFirstElement("cmc").getText());
		assertEquals("ABCdevice-b", forward.getFirstElement("cmtdid").getText());
	}

	/** A long press on a row of the chat, which selects its message. */
	private static void longPress(ListView list, int position) {
		// Calls the list's long-click listener directly with a new view from the adapter, so the
		// row need not be on screen.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The row laid out for this position of the list; while it is off the screen, none, and the list is scrolled to it. */
	private static View row(ListView list, int position) {
		// With position 8 and first visible position 5, at is 3; that child is returned only if
		// the list has more than 3 children.
		int at = position - list.getFirstVisiblePosition();
		if (at >= 0 && at < list.getChildCount()) {
			return list.getChildAt(at);
		}
		// setSelection scrolls the list, so a later call inside a wait loop can find the row.
		list.setSelection(position);
		return null;
	}

	/** The picture of this row, once loaded, is seen in the row and no taller than the adapter's cap of 200dp. */
	private void pictureShown(ListView list, int position) throws InterruptedException {
		path.waitFor("the picture of row " + position + " loaded", () -> {
			View row = row(list, position);
			ImageView image = row == null ? null : row.findViewById(R.id.ip_Msgimage);
			// The drawable must have a height, and no layout may be pending, so the size checks
			// below read a measured view.
			return image != null && image.getDrawable() != null && image.getDrawable().getIntrinsicHeight() > 0 && !image.isLayoutRequested();
		});
		ImageView image = row(list, position).findViewById(R.id.ip_Msgimage);
		// The cap in pixels is 200 dp times the density, e.g. 400 px at density 2; the picture
		// must also be at least 24 px each way.
		float cap = 200 * path.app.getResources().getDisplayMetrics().density;
		assertTrue(image.getWidth() + "x" + image.getHeight(), image.isShown() && image.getWidth() >= 24 && image.getHeight() >= 24 && image.getHeight() <= cap);
	}

	/** The text view of the message shown with this text, once the list lays it out. */
	private TextView shown(ListView list, String text) throws InterruptedException {
		// An array holds the result because the lambda can capture only effectively final locals;
		// when several rows match, the last one wins.
		TextView[] found = new TextView[1];
		path.waitFor(text + " on the screen", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView view = list.getChildAt(i).findViewById(R.id.cp_msgtext);
				if (view.isShown() && view.getText().toString().equals(text)) {
					found[0] = view;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens the chat's attachment panel (its permissions answered) and taps one of its buttons. */
	private void attach(int button) throws InterruptedException {
		path.tap(R.id.chat_media);
		path.settle(300);
		path.tap(button);
	}

	/** On the editor the chat opened for an attachment, taps send and comes back to the chat. */
	private void sendFrom(Class<? extends android.app.Activity> editor, int send) throws InterruptedException {
		path.next(editor);
		path.tap(send);
		path.next(KastChatActivity.class);
	}

	private static boolean downloaded(MessageSender db, String uid) {
		Cursor c = db.getChatMessageByUid(uid);
		// Exactly one row with this uid and a download status of 2 counts as downloaded; the
		// cursor is closed either way.
		boolean done = c.getCount() == 1 && c.getInt(c.getColumnIndexOrThrow("MediaDLStatus")) == 2;
		c.close();
		return done;
	}

	/** A small picture, or any other file, in the app's cache, as a picker hands it over. */
	private File file(String name) throws Exception {
		File f = new File(path.app.getCacheDir(), name);
		// A .jpeg name gets a real 64 by 48 black JPEG; any other name gets 2048 zero bytes.
		if (name.endsWith(".jpeg")) {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", f);
		} else {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[2048]);
			}
		}
		return f;
	}

	/** A one-to-one message of B to the app, as KastChatSendListener writes it; returns its uid. */
	private String send(String to, String type, String text, String media) throws Exception {
		// The uid is the current time in ms, an underscore and B's device id.
		String uid = System.currentTimeMillis() + "_" + b.device;
		// B names itself in deviceid and cmdid and addresses the app in ctid and cmtdid. cmfn and
		// cmfp give the name and number the toolbar shows; media adds raw extra elements such as
		// cmurl.
		b.send("<lkkast><mtype>26</mtype><deviceid>" + b.device + "</deviceid><kastid>0</kastid><channelid>0</channelid>"
				+ "<ctid>" + to + "</ctid><ct>5</ct><cmct>" + type + "</cmct><cmc>" + text + "</cmc>" + media
				+ "<cmfn>Bea</cmfn><cmfp>+447700900123</cmfp><cmfu></cmfu><cmdid>" + b.device + "</cmdid><cmtdid>" + to
				+ "</cmtdid><cmdt>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</cmdt><cmuid>" + uid + "</cmuid></lkkast>");
		Thread.sleep(2); // uids, as the app makes them, hold their ms time
		return uid;
	}

	private static int download(String url) throws Exception {
		// Opens the published URL and returns the length of what OtherDevice.read gives, which is
		// 2048 for the audio above.
		return OtherDevice.read(new URL(url).openStream()).length();
	}
}
