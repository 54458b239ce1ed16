// Stand-in for com.amazonaws.services.polly.AmazonPollyPresigningClient (aws-android-sdk-polly is not
// served by any registry, and AWS can't be reached from here). No speech service is behind it: it lists
// no voices, and a speech URL can't be had, which it reports as AmazonClientException.
package com.amazonaws.services.polly;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.DescribeVoicesResult;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;

import java.net.URL;

public class AmazonPollyPresigningClient {
    public AmazonPollyPresigningClient(AWSCredentialsProvider credentialsProvider) {
    }

    public DescribeVoicesResult describeVoices(DescribeVoicesRequest request) {
        return new DescribeVoicesResult();
    }

    public URL getPresignedSynthesizeSpeechUrl(SynthesizeSpeechPresignRequest request) {
        throw new AmazonClientException("No speech synthesis service is reachable from this machine");
    }
}
