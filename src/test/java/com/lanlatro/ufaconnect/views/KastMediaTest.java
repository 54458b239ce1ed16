/*
 * Uses KastsTest's helpers to subscribe, upload a video kast with media type 2 and open it, then
 * taps the ThumbMediaPlayer on the kast's page. The download counts as done once the player's
 * current item points at the video file under LK in the files directory. That file's bytes must
 * equal the uploaded ones, and the play button must then show.
 */
package com.lanlatro.ufaconnect.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

/**
 * A video kast's page, from the launcher: a tap on its thumbnail downloads the video from the API
 * stand-in through the app's download manager, and the thumbnail then shows it with its play mark.
 */
@RunWith(FreshStart.class)
public class KastMediaTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void aTappedVideoDownloadsAndShowsThePlayMark() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		// the start of an MP4 file: its ftyp box
		byte[] mp4 = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
		File video = new File(user.app.getCacheDir(), "highlights.mp4");
		Files.write(video.toPath(), mp4);
		long kast = KastsTest.sendMediaKast(user, channel, "Match highlights", video, 2);
		KastActivity screen = KastsTest.openOnlyKast(user, channel, kast);
		ThumbMediaPlayer player = screen.findViewById(R.id.ThumbMedia);
		MessageSender db = new MessageSender(user.app);
		// The local channel and kast ids, not the server ids, name the download's folder and file.
		File path = new File(user.app.getFilesDir(), "LK/" + db.getLocalChannelId(channel) + "/" + db.getLocalKastId(kast) + ".mp4");

		user.tap(R.id.ThumbMedia);
		// The download completes after the tap returns, so the player's current filePath is
		// polled.
		user.waitFor("the downloaded video on the page", () -> path.getPath().equals(player.current().filePath));
		assertArrayEquals(mp4, Files.readAllBytes(path.toPath()));
		assertEquals(View.VISIBLE, player.playButton.getVisibility());
	}
}
