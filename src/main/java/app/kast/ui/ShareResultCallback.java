package app.kast.ui;

import com.lanlatro.ufaconnect.core.KastSender;

import app.dialogs.RatingDialog;

class ShareResultCallback implements RatingDialog.RatingCallback {
    final ShareOptionClickListener owner;
    ShareResultCallback(ShareOptionClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onResult(boolean res, String val) {
        // A cancelled dialog (res false) changes nothing. Otherwise the value is stored locally,
        // shown, then sent with rating type 3.
        if (res) {
            owner.owner.shareValue = val;
            KastSender kastDb = new KastSender(owner.owner.getActivity());
            kastDb.saveShareValue(owner.owner.shareValue, owner.owner.kastId);
            owner.owner.updateRatingLabels(owner.owner.shareValue, owner.value, owner.owner.peopleRated);
            owner.owner.updateRatingOnServer(owner.owner.kastId, 3, owner.owner.shareValue);
        }
    }
}
