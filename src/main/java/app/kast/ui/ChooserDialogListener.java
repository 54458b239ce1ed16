/*
 * Acts on the photo source dialog by matching the exact text of the chosen item. "Take Photo"
 * clears cameraPending and takes a photo if permission check 105 passes, "Choose from Library"
 * picks an image, and "Cancel" dismisses the dialog. Any other text does nothing.
 */
package app.kast.ui;

import android.content.DialogInterface;

/**
	 * Handles a choice in the photo source dialog.
	 */
class ChooserDialogListener implements DialogInterface.OnClickListener {
	final FormListFragment owner;
	final CharSequence[] items;
    ChooserDialogListener(FormListFragment o, CharSequence[] i) { this.owner = o; this.items = i; }

    @Override public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("Take Photo")) {
					owner.cameraPending = false;
					if (owner.checkPermission(105)) owner.takePhoto();
				} else if (items[which].equals("Choose from Library")) {
					owner.pickImage();
				} else if (items[which].equals("Cancel")) {
					dialog.dismiss();
				}
		}
}
