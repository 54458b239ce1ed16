/*
 * Immutable value for one conversation row. ChatBotActivity's adapter shows message and time and
 * aligns the row by type. buttons and imageUrl are stored alongside and may be empty.
 */
package com.lanlatro.ufaconnect.activities;

import java.util.List;

/**
 * One line of the chat bot conversation: "tx" for what the user sent, "rx" for the bot's answer,
 * with the answer's option titles and image, if any.
 */
class ChatBotMessage {
    final String message;
    final String type;
    final String time;
    final List<String> buttons;
    final String imageUrl;

    ChatBotMessage(String message, String type, String time, List<String> buttons, String imageUrl) {
        this.message = message;
        this.type = type;
        this.time = time;
        this.buttons = buttons;
        this.imageUrl = imageUrl;
    }
}
