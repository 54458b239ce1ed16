/*
 * Turns each Lex result into chat entries and UI state on the owning ChatBotActivity. Where a text
 * reply exists, it is parsed with parseParams, its "SSML" entry is spoken, and it is added as an
 * incoming ("rx") ChatBotMessage with the attachment titles as button labels and an image URL.
 * Plain responses, fulfilled dialogs and failures clear the shared ChatBotActivity.isRequestActive
 * flag, hide the loading view and refresh the chat. A dialog that is not yet fulfilled skips that
 * cleanup. Instead it draws the first attachment's options as tappable buttons and passes the
 * request info to handleContinuation so the conversation can go on.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;
import android.view.View;

import com.amazonaws.services.lexrts.model.Button;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.GenericAttachment;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.lex.LexResponse;
import com.lanlatro.ufaconnect.activities.lex.context.LexRequestInfo;
import com.lanlatro.ufaconnect.activities.lex.callback.LexInteractionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Handles callbacks from Lex.
 */
class ChatBotLexCallback implements LexInteractionCallback {
    /**
     * Owner activity.
     */
    final ChatBotActivity activity;

    /**
     * Creates a callback tied to the provided activity.
     *
     * @param callbackOwner target activity
     */
    ChatBotLexCallback(final ChatBotActivity callbackOwner) {
        activity = callbackOwner;
    }

    /**
     * A response with no text still ends the request: the flags are cleared and the loading view
     * hidden, but no message is added or spoken.
     */
    @Override
    public void onResponseReceived(final LexResponse lexResponse) {

        if (lexResponse.getTextResponse() != null) {
            final Map<String, String> params = activity.parseParams(lexResponse.getTextResponse());
            activity.speak(params.get("SSML"));
            final List<String> buttons = new ArrayList<>();
            // Starts empty so that a reply without a response card is stored with an empty image
            // URL.
            String imageURL = "";

            if (lexResponse.getResponseCard() != null) {
                // Every attachment title becomes a label, but imageURL is overwritten on each
                // pass, so with attachments A and B only B's image URL reaches the message.
                for (int i = 0; i < lexResponse.getResponseCard().getGenericAttachments().size(); i++) {
                    final GenericAttachment genericAttachment = lexResponse.getResponseCard().getGenericAttachments().get(i);
                    genericAttachment.getTitle();
                    buttons.add(genericAttachment.getTitle());
                    imageURL = genericAttachment.getImageUrl();
                }
            }

            // handle incoming entry
            activity.addMessage(new ChatBotMessage(lexResponse.getTextResponse(), "rx", activity.getCurrentTime(), buttons, imageURL));
        }
        activity.awaitingResponse = false;
        ChatBotActivity.isRequestActive = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshChat();
    }

    /**
     * Splits on the dialog state. "Fulfilled" ends the exchange and brings back text and mic
     * input. Any other state shows the reply, renders option buttons and hands lexRequestInfo to
     * handleContinuation.
     */
    @Override
    public void onDialogResponse(final LexResponse lexResponse,
              final LexRequestInfo lexRequestInfo) {

        // check dialog state
        if (lexResponse.getDialogState().equals("Fulfilled")) {
            if (lexResponse.getTextResponse() != null) {
                final List<String> buttons = new ArrayList<>();
                final Map<String, String> params = activity.parseParams(lexResponse.getTextResponse());
                String imageURL = "";
                if (lexResponse.getResponseCard() != null) {
                    for (int i = 0; i < lexResponse.getResponseCard().getGenericAttachments().size(); i++) {
                        final GenericAttachment genericAttachment = lexResponse.getResponseCard().getGenericAttachments().get(i);
                        buttons.add(genericAttachment.getTitle());
                        imageURL = genericAttachment.getImageUrl();
                    }
                }

                // handle incoming entry
                activity.addMessage(new ChatBotMessage(lexResponse.getTextResponse(), "rx", activity.getCurrentTime(), buttons, imageURL));

                // On this path the reply is added to the chat before it is spoken; the other paths
                // speak first.
                activity.speak(params.get("SSML"));
            }
            activity.awaitingResponse = false;
            ChatBotActivity.isRequestActive = false;
            activity.loadingView.setVisibility(View.GONE);
            // Input and mic are shown again because an earlier option prompt may have hidden them.
            activity.inputLayout.setVisibility(View.VISIBLE);
            activity.micButton.setVisibility(View.VISIBLE);
            activity.refreshChat();
        } else {
            if (lexResponse.getTextResponse() != null) {
                final List<String> buttons = new ArrayList<>();
                final Map<String, String> params = activity.parseParams(lexResponse.getTextResponse());
                activity.speak(params.get("SSML"));
                String imageURL = "";

                if (lexResponse.getResponseCard() != null) {
                    for (int i = 0; i < lexResponse.getResponseCard().getGenericAttachments().size(); i++) {
                        final GenericAttachment genericAttachment = lexResponse.getResponseCard().getGenericAttachments().get(i);
                        genericAttachment.getTitle();
                        buttons.add(genericAttachment.getTitle());
                        imageURL = genericAttachment.getImageUrl();
                    }
                }

                // handle incoming entry
                activity.addMessage(new ChatBotMessage(lexResponse.getTextResponse(), "rx", activity.getCurrentTime(), buttons, imageURL));
            }
            // Only the first attachment's buttons are rendered as tappable options. A card with no
            // attachments, or no buttons on the first one, keeps free text input. When it has
            // buttons, free text input is hidden, so the user must tap one.
            if (lexResponse.getResponseCard() != null
                    && !lexResponse.getResponseCard().getGenericAttachments().isEmpty()
                    && lexResponse.getResponseCard().getGenericAttachments().get(0).getButtons() != null) {
                final List<Button> buttons = lexResponse.getResponseCard().getGenericAttachments().get(0).getButtons();
                if (buttons.size() > 0) {
                    activity.inputLayout.setVisibility(View.GONE);
                    activity.micButton.setVisibility(View.GONE);
                } else {
                    activity.inputLayout.setVisibility(View.VISIBLE);
                    activity.micButton.setVisibility(View.VISIBLE);
                }
                // The button container is looked up and cached on the activity, so the click
                // listeners and later code work on the same layout.
                activity.buttonLayout = activity.findViewById(R.id.buttonlayout);
                activity.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);

                for (int i = 0; i < buttons.size(); i++) {
                    final Button button = buttons.get(i);
                    final String optionString = button.getText();
                    final String optionValue = button.getValue();
                    // Each Lex option becomes a platform Button. Its text is the label shown to
                    // the user and its tag holds the value to send back.
                    final android.widget.Button btnTag = new android.widget.Button(activity);
                    // setMargins takes pixel values, so each option gets 15 px on the left and
                    // right, 20 px above and none below.
                    final int leftMargin = 15;
                    final int topMargin = 20;
                    final int rightMargin = 15;
                    final int bottomMargin = 0;

                    final FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                            FlowLayout.LayoutParams.WRAP_CONTENT,
                            FlowLayout.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                    btnTag.setLayoutParams(layoutParams);
                    btnTag.setTextSize(12);
                    btnTag.setText(optionString);
                    btnTag.setTag(optionValue);
                    // Clearing the transformation method turns off the default all-caps styling,
                    // so the option text shows exactly as Lex sent it.
                    btnTag.setTransformationMethod(null);
                    btnTag.setBackgroundResource(R.drawable.chatbot_outline_button);
                    btnTag.setTextColor(activity.getResources().getColor(R.color.chatbot_btn));
                    // The loop index is used as the view id, and the button is fetched back by
                    // that id after it is added. With two options the ids are 0 and 1.
                    btnTag.setId(i);
                    final int id = btnTag.getId();
                    activity.buttonLayout.addView(btnTag);
                    final android.widget.Button btn = activity.findViewById(id);
                    // The listener gets this callback and the button, so a tap can reach the
                    // activity and read the option value from the tag.
                    btn.setOnClickListener(new ButtonTagClickListener(this, btn));

                }
            } else {
                // No card, no attachments, or a null button list: free text and mic input stay
                // available.
                activity.inputLayout.setVisibility(View.VISIBLE);
                activity.micButton.setVisibility(View.VISIBLE);
            }
            // Runs whether or not option buttons were drawn; this is the only follow-up step for a
            // dialog that is not fulfilled.
            activity.handleContinuation(lexRequestInfo);
        }
    }

    /**
     * With no response, a toast is the only feedback. With a response, its text is always shown,
     * but only a Failed dialog state also speaks it and clears awaitingResponse.
     */
    @Override
    public void onInteractionFailed(final LexResponse lexResponse, final Exception e) {
        if (lexResponse != null) {
            // Calling equals on the constant's string means a null dialog state simply falls to
            // the else branch.
            if (DialogState.Failed.toString().equals(lexResponse.getDialogState())) {
                final Map<String, String> params = activity.parseParams(lexResponse.getTextResponse());

                // handle incoming entry
                activity.addMessage(new ChatBotMessage(lexResponse.getTextResponse(), "rx", activity.getCurrentTime(), new ArrayList<String>(), ""));
                activity.speak(params.get("SSML"));

                //do not process response anymore if it is failed
                activity.awaitingResponse = false;
            } else {

                // handle incoming entry
                activity.addMessage(new ChatBotMessage(lexResponse.getTextResponse(), "rx", activity.getCurrentTime(), new ArrayList<String>(), ""));
            }
        } else {
            activity.showToast("Something went wrong");

            //do not process response anymore if it is failed
            activity.awaitingResponse = false;
        }
        ChatBotActivity.isRequestActive = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshChat();
        // Input is restored after any failure so the user can type or speak again.
        activity.inputLayout.setVisibility(View.VISIBLE);
        activity.micButton.setVisibility(View.VISIBLE);
        Log.e("ChatBotActivity", "Interaction error", e);
    }
}
