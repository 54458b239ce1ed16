/*
 * Picks an action by comparing the tapped entry's label text: take a photo, choose from the
 * gallery, or dismiss. options must be the array the dialog shows, in the same order, and any
 * other label does nothing.
 */
package app.kast.ui;

import android.content.DialogInterface;

class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final WsKastFragment owner;
    final CharSequence[] options;

    PhotoChoiceListener(WsKastFragment owner, CharSequence[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        if (this.options[index].equals("Take Photo")) {
            this.owner.captureImage();
        } else if (this.options[index].equals("Choose from Library")) {
            this.owner.pickImageFromGallery();
        } else if (this.options[index].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
