/*
 * Wraps the AWS S3 TransferUtility to download an item from the configured bucket into item.path,
 * and also signs short-lived GET URLs. start() sets up the client and begins the transfer. The SDK
 * then calls onStateChanged, onProgressChanged and onError on this object, which set item.status
 * (3 after start, 1 on success, 2 on failure) and forward to the optional DownloadListener. The
 * context-only constructor leaves item and callback null, so that form serves getPresignedUrl
 * alone.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.download.DownloadItem;
import app.download.DownloadListener;

import java.io.File;
import java.net.URL;
import java.util.Date;

public class S3Transfer implements TransferListener {
    private boolean cancelled = false;
    private DownloadListener callback;
    private Context context;
    private DownloadItem item;
    /**
     * Id of the running transfer, -1 until start() sets it; cancel() passes it to the utility.
     */
    private int transferId = -1;
    private TransferUtility transferUtility;

    public S3Transfer(Context context) {
        this.context = context;
    }

    public S3Transfer(Context context, DownloadItem item, DownloadListener callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        switch (state){
            // Intermediate states change nothing; only COMPLETED, CANCELED and the other states
            // report a finish.
            case IN_PROGRESS:
            case PART_COMPLETED:
            case PAUSED:
            case RESUMED_WAITING:
            case PENDING_PAUSE:
            case WAITING_FOR_NETWORK:
            case WAITING:
                break;
            case COMPLETED:
                // A cancel that arrives just before completion still counts as failure.
                this.item.status = !this.cancelled ? 1 : 2;

                if (this.callback != null) {
                    this.callback.onDownloadFinished(this.item, !this.cancelled);
                }
                break;
            case CANCELED:
                this.item.status = 2;
                if (this.callback != null) {
                    this.callback.onDownloadFinished(this.item, false);
                }
                break;
            // Any other state, such as FAILED, is reported as a failure.
            default:
                this.item.status = 2;
                if (this.callback != null) {
                    this.callback.onDownloadFinished(this.item, false);
                }
                break;
        }


    }

    public void start() {
        AmazonS3Client s3Client = new AmazonS3Client(new S3CredentialsProvider(this));
        s3Client.setRegion(Region.getRegion(AppSettings.awsRegion));
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(this.context).build();

        // The object key is taken from item.url by AppSettings.extractS3Path, and the file is
        // written to item.path.
        TransferObserver observer = this.transferUtility.download(AppSettings.awsBucketName, AppSettings.extractS3Path(this.item.url), new File(this.item.path));

        observer.setTransferListener(this);

        // Kept so that cancel() can name this transfer.
        this.transferId = observer.getId();
        this.item.status = 3;

        if (this.callback != null) {
            this.callback.onDownloadStarted(this.item);
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // A zero total is skipped, and the long byte counts are cast to int for the listener.
        if (this.callback != null && bytesTotal != 0) {
            this.callback.onDownloadProgress(this.item, (int) bytesTotal, (int) bytesCurrent);
        }
    }

    @Override
    public void onError(int id, Exception e) {
        this.item.status = 2;
        if (this.callback != null) {
            this.callback.onDownloadFinished(this.item, false);
        }
    }

    public void cancel() {
        this.cancelled = true;
        // Before start() there is no utility, so only the flag is set.
        if (this.transferUtility != null) {
            this.transferUtility.cancel(this.transferId);
        }
    }

    public String getPresignedUrl(String originalUrl) {
        String resultUrl = originalUrl;
        AmazonS3 s3Client = new AmazonS3Client(new BasicAWSCredentials(AppSettings.awsAccessKey, AppSettings.awsSecretKey));
        s3Client.setRegion(Region.getRegion(AppSettings.awsRegion));
        String key = AppSettings.extractS3Path(originalUrl);

        // When no key can be taken from the URL, the URL is returned without signing.
        if (key.equals("")) {
            return originalUrl;
        }

        try {
            GeneratePresignedUrlRequest requestInfo = new GeneratePresignedUrlRequest(AppSettings.awsBucketName, key, HttpMethod.GET);
            requestInfo.setMethod(HttpMethod.GET);
            // The signature expires 300000 ms, which is five minutes, after this call.
            requestInfo.setExpiration(new Date(System.currentTimeMillis() + 300000));

            URL url = s3Client.generatePresignedUrl(requestInfo);
            resultUrl = url.toString();
        } catch (AmazonServiceException e) {
            Log.v("GPSU", e.toString());
        } catch (AmazonClientException e2) {
            Log.v("GPSU", "ace - " + e2.toString());
        }

        return resultUrl;
    }
}
