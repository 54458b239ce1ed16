package app.kast.ui;

import app.dialogs.RatingDialog;

import com.lanlatro.ufaconnect.core.MessageSender;

class ResultCallback implements RatingDialog.RatingCallback {

    final ChannelSubscribeClickListener owner;

    ResultCallback(ChannelSubscribeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success, String username) {
        // On success the returned value becomes the saved form id; it is linked, saved and then
        // marks the kast with status 3. A failure changes nothing.
        if(success){
            owner.fragment.savedFormId = username;
            new MessageSender(owner.fragment.getActivity()).linkFormToKast(owner.fragment.savedFormId, owner.fragment.kastServerId);
            ChatFragment.saveFormResponse(owner.fragment, owner.fragment.savedFormId, owner.label, owner.fragment.viewHtml);
            ChatFragment.updateKastStatus(owner.fragment, owner.fragment.kastServerId, 3, owner.fragment.savedFormId);
        }
    }
}
