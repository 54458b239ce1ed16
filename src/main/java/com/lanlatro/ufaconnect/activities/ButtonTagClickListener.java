/*
 * Sends a bot answer's option as the user's reply through the owner's activity: the button's text
 * is shown and its tag, as a string, is the value sent.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Button;

/**
 * An option button of a bot answer: sends the option's value (its tag) as the user's reply, shown
 * with the option's text.
 */
class ButtonTagClickListener implements View.OnClickListener {
    final ChatBotLexCallback owner;
    final Button button;

    ButtonTagClickListener(ChatBotLexCallback owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        owner.activity.sendMessage(button.getText().toString(), String.valueOf(button.getTag()));
    }
}
