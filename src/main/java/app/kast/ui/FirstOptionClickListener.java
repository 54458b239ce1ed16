/*
 * Click handler for the first rating option: calls updateSocialLabels with choice 1, position plus
 * one and subIndex, then records choice 1 and sends it to the server.
 */
package app.kast.ui;

import android.view.View;

class FirstOptionClickListener implements View.OnClickListener{
    final WsKastFragment owner;
    final int position;
    final int subIndex;
    FirstOptionClickListener(WsKastFragment owner, int position, int subIndex){
        this.owner = owner;
        this.position = position;
        this.subIndex = subIndex;
    }
    @Override
    public void onClick(View v) {
        // While isLdr is nonzero an option is already recorded, so repeat clicks and clicks after
        // the second option do nothing.
        if(owner.isLdr==0) {
            owner.updateSocialLabels(1, position + 1, subIndex);
            owner.isLdr = 1;
            owner.updateRatingOnServer(owner.kastId, owner.isLdr, "0");
        }
    }
}
