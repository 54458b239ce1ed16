// Stand-in for com.amazonaws.services.polly.model.DescribeVoicesRequest (aws-android-sdk-polly is not served).
package com.amazonaws.services.polly.model;

import com.amazonaws.AmazonWebServiceRequest;

public class DescribeVoicesRequest extends AmazonWebServiceRequest {
}
