/*
 * Posts a kast from a subscriber, then sends a KAST_MESSAGE_UPDATE for it that names another
 * person as the updater, and opens the kast's Info screen. The rows are rebuilt straight from the
 * list's adapter, one line each of action, person and time. They are then matched as a whole
 * against a creator row and an updater row.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.regex.Pattern;

/** A kast page's Info menu: who posted the kast and who updated it, and when. */
@RunWith(FreshStart.class)
public class KastInfoTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void infoShowsWhoPostedTheKastAndWhoUpdatedIt() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		long kast = user.api.postKast(channel, user.api.addSubscriber(channel, "Asha Rao", "9800000001"), "Water cut", "None on Monday", "");
		MessageSender db = new MessageSender(user.app);
		// Waits for the kast to be stored locally, since the update check below looks it up by its
		// local id.
		user.waitFor("the kast", () -> db.getLocalKastId(kast) != 0);
		ViewUtils session = AppContext.instance.coreManager;
		// kastedby carries the name and the number in one string, and the Info rows show them on
		// two lines.
		user.xmpp.deliverKast(new JSONObject().put("msgtype", "KAST_MESSAGE_UPDATE").put("kastid", kast).put("channelid", channel)
				.put("kastedby", "Ravi Das(9800000002)").put("updtdon", "2026-01-02 09:30:00"), Collections.singletonList(session.xmppUserId));
		// Reads the stored kast until its kastedby has changed, so that the Info screen opens on
		// the updated record.
		user.waitFor("the update", () -> db.getKastDetailsWithPoll(db.getLocalKastId(kast)).getString("kastedby").startsWith("Ravi"));
		KastsTest.openOnlyKast(user, channel, kast);
		user.menu(R.id.menu_item_info);
		ListView list = user.next(KastInfoActivity.class).findViewById(R.id.kinfo_listview);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, whether or not the list has laid it
			// out.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.ki_actedtype)).getText()).append(" | ").append(((TextView) row.findViewById(R.id.ki_actedby)).getText())
					.append(" | ").append(((TextView) row.findViewById(R.id.ki_actedon)).getText()).append("\n");
		}
		// The creation time may be any text that starts with a digit. The update time must equal
		// what the session's formatLocalTime makes of the time that was sent.
		assertTrue(rows.toString(), rows.toString().matches("Created by \\| Asha Rao\n9800000001 \\| \\d.*\n"
				+ "Updated by \\| Ravi Das\n9800000002 \\| " + Pattern.quote(session.formatLocalTime("2026-01-02 09:30:00")) + "\n"));
	}
}
