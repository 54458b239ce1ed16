/*
 * Runnable that shows or hides the save button found in the form's root view.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class FormSaveVisibilityTask implements Runnable
{
    final KastActionHandler owner;
    final Boolean visible;

    FormSaveVisibilityTask(KastActionHandler owner, Boolean visible)
    {
        this.owner         = owner;
        this.visible       = visible;
    }

    @Override
    public void run()
    {
        // A true value hides the button with GONE, so it takes no space, and false makes it
        // visible.
        if(visible)
        {
            owner.owner.rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
        }
        else
        {
            owner.owner.rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        }
    }
}
