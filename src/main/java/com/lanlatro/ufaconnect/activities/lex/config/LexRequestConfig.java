/*
 * Holds the bot name, alias, optional user id and default session attributes that
 * LexRequestBuilder copies into every text request. The constructors set these fields and the
 * getters expose them.
 */
package com.lanlatro.ufaconnect.activities.lex.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Config to connect to an Amazon Lex chat bot.
 */
public class LexRequestConfig {
    private String botName;
    private String botAlias;
    private String userId;
    private Map<String, String> sessionAttributes;
    public String getBotAlias() {
        return botAlias;
    }
    public String getBotName() {
        return botName;
    }
    public Map<String, String> getSessionAttributes() {
        return sessionAttributes;
    }


    public String getUserId() {
        return userId;
    }


    /**
     * The shorter constructors pass null down the chain, so a config built from name and alias
     * alone has a null user id and an empty attribute map.
     */
    public LexRequestConfig(String botName, String botAlias) {
        this(botName, botAlias, null);
    }

    public LexRequestConfig(String botName, String botAlias, String userId) {
        this(botName, botAlias, userId, null);
    }

    public LexRequestConfig(
            String botName, String botAlias, String userId, Map<String, String> sessionAttributes) {
        this.botName = botName;
        this.botAlias = botAlias;
        this.userId = userId;
        if (sessionAttributes == null) {
            this.sessionAttributes = new HashMap<>();
        } else {
            this.sessionAttributes = sessionAttributes;
        }
    }
}
