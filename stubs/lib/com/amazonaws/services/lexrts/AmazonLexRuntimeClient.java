// Stand-in for com.amazonaws.services.lexrts.AmazonLexRuntimeClient (aws-android-sdk-lex is not served by
// any registry, and AWS can't be reached from here). Its bot is the small one that addIntent sets (only ChatBotTest
// calls it): an utterance holding one of an intent's words gets that intent's reply, dialog
// state and buttons; any other utterance (and every one while no bot is set) is echoed back in dialog state
// ElicitIntent (no intent recognised).
package com.amazonaws.services.lexrts;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.lexrts.model.Button;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.GenericAttachment;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.amazonaws.services.lexrts.model.PostTextResult;
import com.amazonaws.services.lexrts.model.ResponseCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AmazonLexRuntimeClient {
    private static final List<String[]> intents = new ArrayList<>();
    private static final List<String[]> intentButtons = new ArrayList<>();

    /**
     * Credentials are ignored here; the real client signs each request with them.
     */
    public AmazonLexRuntimeClient(AWSCredentialsProvider credentialsProvider) {
    }

    /**
     * Adds an intent to the bot: its words (space-separated), its reply, the dialog state it leaves
     * (Fulfilled ends the dialog; ElicitSlot, ReadyForFulfillment, Failed ...) and its buttons.
     */
    public static synchronized void addIntent(String words, String reply, DialogState state, String... buttons) {
        intents.add(new String[]{words.toLowerCase(Locale.ROOT), reply, state.toString()});
        intentButtons.add(buttons);
    }

    public PostTextResult postText(PostTextRequest request) {
        PostTextResult result = new PostTextResult();
        result.setMessage(request.getInputText());
        result.setDialogState(DialogState.ElicitIntent.toString());
        // Attributes go back as sent, while the real service returns those the bot holds after the
        // turn.
        result.setSessionAttributes(request.getSessionAttributes());
        synchronized (AmazonLexRuntimeClient.class) {
            String input = " " + request.getInputText().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
            for (int i = 0; i < intents.size(); i++) {
                for (String word : intents.get(i)[0].split(" ")) {
                    if (input.contains(" " + word + " ")) {
                        result.setMessage(intents.get(i)[1]);
                        result.setDialogState(intents.get(i)[2]);
                        if (intentButtons.get(i).length > 0) {
                            GenericAttachment attachment = new GenericAttachment();
                            attachment.setTitle(intents.get(i)[1]);
                            for (String text : intentButtons.get(i)) {
                                Button button = new Button();
                                button.setText(text);
                                button.setValue(text);
                                attachment.getButtons().add(button);
                            }
                            ResponseCard card = new ResponseCard();
                            card.getGenericAttachments().add(attachment);
                            result.setResponseCard(card);
                        }
                        return result;
                    }
                }
            }
        }
        return result;
    }
}
