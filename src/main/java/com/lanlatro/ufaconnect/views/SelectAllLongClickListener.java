/*
 * On long press, moves the cursor to the end of the text and returns true. Returning true consumes
 * the event, so no default long-press handling follows.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class SelectAllLongClickListener implements View.OnLongClickListener {

    final ExtendedEditText editText;

    SelectAllLongClickListener(ExtendedEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onLongClick(View view) {
        editText.setSelection(editText.getText().length());

        return true;
    }
}
