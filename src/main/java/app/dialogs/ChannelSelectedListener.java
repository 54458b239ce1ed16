/*
 * Copies the phone code of each selected CountryCode item into the invite presenter's countryCode;
 * when the selection is cleared, the last code stays in place.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import app.feed.CountryCode;

class ChannelSelectedListener implements AdapterView.OnItemSelectedListener {
    final InviteDialog presenter;
    ChannelSelectedListener(InviteDialog p) { presenter = p; }
    @Override public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        presenter.countryCode = ((CountryCode) parent.getItemAtPosition(index)).phoneCode;
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {
        // intentionally empty
    }
}
