package com.lanlatro.ufaconnect.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A video kast's page: once its download has finished, the page's thumbnail shows the downloaded video with its play mark. */
@RunWith(FreshStart.class)
public class KastMediaTest {

	@Test
	public void aFinishedVideoDownloadShowsThePlayMark() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MessageSender db = new MessageSender(app);
		Bundle kast = new Bundle();
		kast.putLong("serverchannelid", 7);
		kast.putLong("serverkastid", 42);
		kast.putString("title", "Match highlights");
		kast.putInt("urlcontent", 2);
		kast.putString("url", "http://127.0.0.1/media/42.mp4");
		db.saveKast(kast, "");
		long kastId = db.getLocalKastId(42);

		Intent open = new Intent(app, KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", kastId).putExtra("channelID", db.getLocalChannelId(7));
		KastActivity screen = Robolectric.buildActivity(KastActivity.class, open).setup().get();
		ThumbMediaPlayer player = (ThumbMediaPlayer) screen.findViewById(R.id.ThumbMedia);

		String path = app.getFilesDir() + "/LK/" + db.getLocalChannelId(7) + "/" + kastId + ".mp4";
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("DownloadManager.Action.Success")
				.putExtra("itemId", kastId).putExtra("itemType", 2).putExtra("itemPath", path));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(path, player.current().filePath);
		assertEquals(View.VISIBLE, player.playButton.getVisibility());
	}
}
