/*
 * AWS credentials for the S3 client; both keys are read from AppSettings on every call.
 */
package app.media;

import com.amazonaws.auth.AWSCredentials;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class S3CredentialsProvider implements AWSCredentials {
    final S3Transfer transfer;

    S3CredentialsProvider(S3Transfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public String getAWSAccessKeyId() {
        return AppSettings.awsAccessKey;
    }

    @Override
    public String getAWSSecretKey() {
        return AppSettings.awsSecretKey;
    }
}
