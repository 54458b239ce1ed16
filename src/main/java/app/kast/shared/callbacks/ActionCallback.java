/*
 * Declares the one hook through which hosted views report named actions to their screen.
 */
package app.kast.shared.callbacks;

import android.os.Bundle;

/**
 * A screen that hears about actions taken inside the views it hosts ("ANY.ISACTED",
 * "ANY.MEDIA_DOWNLOADED", ...), each with optional data.
 */
public interface ActionCallback {
    void onResult(String action, Bundle data);
}
