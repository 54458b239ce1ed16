/*
 * On click, places the cursor after the last character, then passes the click to the edit text's
 * clickListener when one is set.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class SelectEndClickListener implements View.OnClickListener {

    final ExtendedEditText editText;

    SelectEndClickListener(ExtendedEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.setSelection(editText.getText().length());

        if (editText.clickListener != null) {
            editText.clickListener.onClick(view);
        }
    }
}
