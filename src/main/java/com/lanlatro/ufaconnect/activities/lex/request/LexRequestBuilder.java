/*
 * Turns a LexRequestConfig, optional per-call attributes and the user's text into a Lex
 * PostTextRequest. buildTextRequest fills the shared fields through buildBaseRequest and then adds
 * the input text.
 */
package com.lanlatro.ufaconnect.activities.lex.request;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.lanlatro.ufaconnect.activities.lex.config.LexRequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructs Amazon Lex requests.
 */
public class LexRequestBuilder {
    /**
     * Builds a Lex text request.
     * @param context Session attributes added to the configured ones; may be null.
     * @param input User text.
     * @return Lex request.
     */
    public static PostTextRequest buildTextRequest(
            Map<String, String> context,
            LexRequestConfig requestConfig,
            AWSCredentialsProvider credentialsProvider,
            String input) {
        PostTextRequest request = buildBaseRequest(context, requestConfig, credentialsProvider);
        request.setInputText(input);
        return request;
    }

    private static PostTextRequest buildBaseRequest(
            Map<String, String> context,
            LexRequestConfig requestConfig,
            AWSCredentialsProvider credentialsProvider) {
        PostTextRequest request = new PostTextRequest();
        request.setBotName(requestConfig.getBotName());
        request.setBotAlias(requestConfig.getBotAlias());
        // Copying into a fresh map leaves the config's own attribute map untouched. The context
        // map is added second, so it wins on a duplicate key: config {lang=en} plus context
        // {lang=fr} sends lang=fr.
        Map<String, String> sessionAttrs = new HashMap<>();
        sessionAttrs.putAll(requestConfig.getSessionAttributes());
        if (context != null) {
            sessionAttrs.putAll(context);
        }
        request.setSessionAttributes(sessionAttrs);
        // A configured non-empty user id is used as is. When it is null or empty,
        // credentialsProvider must be a CognitoCredentialsProvider, or the cast below throws
        // ClassCastException.
        if (requestConfig.getUserId() != null && !requestConfig.getUserId().isEmpty()) {
            request.setUserId(requestConfig.getUserId());
        } else {
            // Without a configured user id, the id comes from the Cognito credentials provider
            CognitoCredentialsProvider provider = (CognitoCredentialsProvider) credentialsProvider;
            request.setUserId(provider.getIdentityId());
        }
        return request;
    }
}
