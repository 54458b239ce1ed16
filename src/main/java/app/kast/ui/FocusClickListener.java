/*
 * On click, stops the parent layout's children from taking focus and reloads the form view with
 * the fragment's HTML body.
 */
package app.kast.ui;

import android.view.View;
import android.view.ViewGroup;

import com.lanlatro.ufaconnect.R;

class FocusClickListener implements View.OnClickListener
{
    final WsKastFragment owner;

    FocusClickListener(WsKastFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        ViewGroup layout = (ViewGroup) owner.rootView.findViewById(R.id.parent);
        // Descendant focus is blocked before the reload, so child views cannot take focus while
        // the form is rebuilt.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        owner.formView.loadHtml(owner.viewHtmlBody, true);
    }
}
