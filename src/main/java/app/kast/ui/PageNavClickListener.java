/*
 * On click, refreshes the host's social labels in mode 1 with page plus one, sets isLdr to 1 and
 * sends that value to the server with "0".
 */
package app.kast.ui;

import android.view.View;

class PageNavClickListener implements View.OnClickListener {

    final ChatFragment host;
    final int page;
    final int pageSize;

    PageNavClickListener(ChatFragment host, int page, int pageSize) {
        this.host = host;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void onClick(View v) {

        // Later clicks do nothing once isLdr leaves 0; NextPageClickListener checks the same flag,
        // so whichever listener fires first wins.
        if (host.isLdr == 0) {

            host.updateSocialLabels(1, page + 1, pageSize);
            host.isLdr = 1;
            host.updateRatingOnServer(host.kastServerId, host.isLdr, "0");
        }

    }

}
