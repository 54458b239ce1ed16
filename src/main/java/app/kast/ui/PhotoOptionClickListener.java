/*
 * Handles the photo-source dialog by comparing the chosen label's text. Take Photo opens the
 * camera only when KastActivity.requestPermissions(105) returns true. Choose from Library opens
 * the gallery directly, and Cancel dismisses the dialog. The labels must match these literals
 * exactly.
 */
package app.kast.ui;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.activities.KastActivity;

class PhotoOptionClickListener implements DialogInterface.OnClickListener {
    final CharSequence[] options;
    final ChatFragment host;
    PhotoOptionClickListener(ChatFragment chat, CharSequence[] items){
        this.host=chat;
        options=items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (options[item].equals("Take Photo")) {
            host.cameraPending=false;
            if(((KastActivity) host.getActivity()).requestPermissions(105)) {
                host.openCamera();
            }
        } else if (options[item].equals("Choose from Library")) {
            // Display gallery
            host.openGallery();
        } else if (options[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
