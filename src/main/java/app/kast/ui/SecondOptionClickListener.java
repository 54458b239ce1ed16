/*
 * Click handler for the second rating option: calls updateSocialLabels with choice 2, position and
 * subIndex plus one, then records choice 2 and sends it to the server.
 */
package app.kast.ui;

import android.view.View;

class SecondOptionClickListener implements View.OnClickListener{
    final WsKastFragment owner;
    final int position;
    final int subIndex;
    SecondOptionClickListener(WsKastFragment owner, int position, int subIndex){
        this.owner = owner;
        this.position = position;
        this.subIndex = subIndex;
    }
    @Override
    public void onClick(View v) {
        // Acts only while isLdr is 0, so once either option is recorded further clicks do nothing.
        if(owner.isLdr==0){
            owner.updateSocialLabels(2,position,subIndex+1);
            owner.isLdr=2;
            owner.updateRatingOnServer(owner.kastId,owner.isLdr,"0");
        }
    }
}
