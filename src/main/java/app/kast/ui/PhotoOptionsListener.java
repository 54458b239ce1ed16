/*
 * Acts on the choice made in the photo options dialog by comparing the chosen label with fixed
 * English strings, so the options array must hold exactly these texts. Any other label does
 * nothing.
 */
package app.kast.ui;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.activities.KastActivity;

class PhotoOptionsListener implements DialogInterface.OnClickListener {
    private final ChatNotifier owner;
    private final CharSequence[] options;

    PhotoOptionsListener(ChatNotifier owner, CharSequence[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (options[which].equals("Take Photo")) {
            // Clears the scan flag that scanCode sets, because both paths request permission code
            // 105.
            owner.scanRequested = false;
            if (((KastActivity) owner.getActivity()).requestPermissions(105)) {
                owner.takePhoto();
            }
        } else if (options[which].equals("Choose from Library")) {
            owner.pickFromLibrary();
        } else if (options[which].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
