/*
 * On click, refreshes the host's social labels in mode 2 with pageSize plus one, sets isLdr to 2
 * and sends that value to the server with "0".
 */
package app.kast.ui;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {

    final ChatFragment host;
    final int page;
    final int pageSize;

    NextPageClickListener(ChatFragment host, int page, int pageSize) {
        this.host = host;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void onClick(View v) {
        // The isLdr check makes this one-shot: once it is 2, later clicks do nothing.
        if (host.isLdr == 0) {

            host.updateSocialLabels(2, page, pageSize + 1);
            host.isLdr = 2;
            host.updateRatingOnServer(host.kastServerId, host.isLdr, "0");
        }
    }

}
