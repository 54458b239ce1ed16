/*
 * Reports the clicked view's ID to the fragment's onFormClosed, so one listener can serve several
 * buttons told apart by ID.
 */
package app.kast.ui;

import android.view.View;

class IdClickListener implements View.OnClickListener
{
    final WsKastFragment owner;

    IdClickListener(WsKastFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.onFormClosed(view.getId());
    }
}
