/*
 * Opens a RatingDialog for the share value, prefilled with myRating, only while isLdr is 0;
 * ShareResultCallback handles the result and reaches the fragment through this listener.
 */
package app.kast.ui;

import android.view.View;

import app.dialogs.RatingDialog;

class ShareOptionClickListener implements View.OnClickListener{
    final WsKastFragment owner;
    final String value;
    ShareOptionClickListener(WsKastFragment owner,String value){
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void onClick(View v) {
        if(owner.isLdr==0) {
            // The second argument is true when a rating other than "0" is already stored; myRating
            // must not be null.
            new RatingDialog(
                    owner.getActivity(),
                    !owner.myRating.equals("0"),
                    2,owner.myRating,0,
                    new ShareResultCallback(this)
            ).show();
        }
    }
}
