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
            new RatingDialog(
                    owner.getActivity(),
                    !owner.shareValue.equals("0"),
                    2,owner.shareValue,0,
                    new ShareResultCallback(this)
            ).show();
        }
    }
}
