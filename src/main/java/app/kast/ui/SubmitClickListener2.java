/*
 * On a tap, stops the activity's media players and then sends the form request with the fragment's
 * key, its submit flag and formIdText read as a long.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class SubmitClickListener2 implements View.OnClickListener {
    final FormFragment fragment;

    SubmitClickListener2(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((KastActivity) this.fragment.getActivity()).stopMediaPlayers();
        FormFragment formFragment = this.fragment;
        // formIdText must hold a plain whole number, or Long.parseLong throws
        // NumberFormatException.
        formFragment.sendFormRequest(formFragment.formKey, Long.parseLong(formFragment.formIdText), this.fragment.submitFlag);
    }
}
