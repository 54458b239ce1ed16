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

        // Runs only when no page load is in progress, which stops repeated taps from starting a
        // second load.
        if (host.pageLoadState == 0) {

            // Loads with mode 1 and the next page number, keeping the same page size.
            ChatFragment.loadPage(host, 1, page + 1, pageSize);
            host.pageLoadState = 1;
            ChatFragment.updateKastStatus(host, host.kastServerId, host.pageLoadState, "0");
        }

    }

}
