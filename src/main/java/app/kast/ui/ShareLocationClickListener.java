/*
 * Shows a short toast saying the user's location will be shared with the channel admin on
 * subscription. The click itself shares nothing.
 */
package app.kast.ui;

import android.view.View;
import android.widget.Toast;

class ShareLocationClickListener implements View.OnClickListener {
    private final SubscribeFragment owner;

    ShareLocationClickListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.prefs.showToast(
                "Your location will be shared to channel admin on subscription",
                Toast.LENGTH_SHORT);
    }
}
