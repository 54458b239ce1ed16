/*
 * Drives ChatBotActivity directly with the extras that home gives a bot channel. The bot's replies
 * come from intents registered on AmazonLexRuntimeClient before the app starts. Speech playback
 * runs on Robolectric's media player shadow. The path is created inside the test after those
 * registrations, which is why stop() in @After ends it rather than a rule.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.DialogState;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.LKApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The chat bot of a bot channel (type 9) answers from the bot it is given: the first question gets an
 * answer with buttons to pick from, the pick ends the dialog, and each answer is read out.
 */
@RunWith(FreshStart.class)
@Config(application = LKApp.class)
public class ChatBotTest {
	private UserPath path;

	@After
	public void stop() {
		path.stop();
	}

	@Test
	public void theBotAnswersTwoQuestionsOnceWithButtonsAndSpeaks() throws Exception {
		// Each entry maps an utterance to a reply and a dialog state; the trailing strings become
		// the buttons, and ElicitSlot keeps the dialog open for a pick.
		AmazonLexRuntimeClient.addIntent("open hours", "We open at nine. Which day?", DialogState.ElicitSlot, "Monday", "Sunday");
		AmazonLexRuntimeClient.addIntent("monday", "On Monday until six.", DialogState.Fulfilled);
		// Every media source reports a 100 ms duration and no preparation delay, so each spoken
		// answer plays to its end on its own.
		ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		path = new UserPath();
		path.launchToHome();
		// as the home list opens a bot channel (ChannelListFragment)
		ChatBotActivity bot = (ChatBotActivity) path.open(new Intent(path.app, ChatBotActivity.class).putExtra("title", "Help desk")
				.putExtra("channelid", 1L).putExtra("channelHandle", "@helpdesk").putExtra("channelType", 9));

		// Kept for comparison with the field later: a different player there shows that the first
		// one was replaced.
		android.media.MediaPlayer player = bot.mediaPlayer;
		path.type(R.id.a_chatbot_text, "When are you open?");
		path.tap(R.id.a_chatbot_send);
		path.waitFor("the bot's buttons", () -> path.text().contains("Sunday"));
		// While buttons are offered, the text input is hidden.
		assertEquals(View.GONE, bot.findViewById(R.id.a_chatbot_input).getVisibility());
		// the player that read the answer out to its end was released for a new one
		path.waitFor("the answer spoken", () -> bot.mediaPlayer != player);

		path.tap("Monday");
		path.waitFor("the bot's second answer", () -> path.text().contains("On Monday until six."));
		// Fulfilled ends the dialog: the input returns and the buttons go.
		assertEquals(View.VISIBLE, bot.findViewById(R.id.a_chatbot_input).getVisibility());
		assertEquals(View.GONE, bot.findViewById(R.id.buttonlayout).getVisibility());
	}
}
