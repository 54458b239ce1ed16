// Stand-in for com.amazonaws.services.lexrts.AmazonLexRuntimeClient (aws-android-sdk-lex is not served by
// any registry, and AWS can't be reached from here). There is no bot behind it: postText answers every
// utterance with a plain echo of it, in dialog state ElicitIntent (no intent recognised).
package com.amazonaws.services.lexrts;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.amazonaws.services.lexrts.model.PostTextResult;

public class AmazonLexRuntimeClient {
    public AmazonLexRuntimeClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }

    public PostTextResult postText(PostTextRequest request) {
        PostTextResult result = new PostTextResult();
        result.setMessage(request.getInputText());
        result.setDialogState(DialogState.ElicitIntent.toString());
        result.setSessionAttributes(request.getSessionAttributes());
        return result;
    }
}
