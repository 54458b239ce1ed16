/*
 * Routes the showPhotoOptions chooser by the tapped label's text to the camera, the gallery picker
 * or closing, so labels here and in that array must match exactly; any other label does nothing.
 */
package app.dialogs;

import android.content.DialogInterface;

class PhotoSourceListener implements DialogInterface.OnClickListener {
    final IntroFormDialog dialog;
    final CharSequence[] options;
    PhotoSourceListener(IntroFormDialog d, CharSequence[] opts) {
        dialog = d;
        options = opts;
    }
    @Override public void onClick(DialogInterface d, int which) {
        if (options[which].equals("Take Photo")) {
            dialog.capturePhoto();
        } else if (options[which].equals("Choose from Library")) {
            dialog.pickImage();
        } else if (options[which].equals("Cancel")) {
            d.dismiss();
        }
    }
}
