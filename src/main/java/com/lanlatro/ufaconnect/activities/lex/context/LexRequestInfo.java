/*
 * Keeps the current slot values for one conversation and forwards each utterance to the LexClient
 * along with them. Slots set by replaceSlots are sent with every later sendText until they are
 * replaced again.
 */
package com.lanlatro.ufaconnect.activities.lex.context;

import com.lanlatro.ufaconnect.activities.lex.LexClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores context for a Lex request.
 */
public final class LexRequestInfo {
    private final LexClient client;
    private final Map<String, String> slots;

    public LexRequestInfo(LexClient client) {
        this.client = client;
        slots = new HashMap<>();
    }

    /**
     * Replaces all the existing slots in the Context with the provided ones.
     * @param newSlots New slots to replace.
     */
    public void replaceSlots(Map<String, String> newSlots) {
        // Clearing first makes this a full swap, so keys absent from newSlots are dropped.
        slots.clear();
        slots.putAll(newSlots);
    }

    /**
     * Sends input to Lex. All existing slots (as set by replaceSlots) are sent.
     * @param input Utterance to send to Lex.
     */
    public void sendText(String input) {
        client.sendText(input, slots);
    }
}
