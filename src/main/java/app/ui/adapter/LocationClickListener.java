package app.ui.adapter;

import android.view.View;

class LocationClickListener implements View.OnClickListener {
    final SubscriberListAdapter adapter;

    final int position;


    LocationClickListener(SubscriberListAdapter _adapter, final int _position) {
        adapter = _adapter;
        position = _position;
    }

    @Override
    public void onClick(View v) {
        // The item is read at click time. countryCode is sent as ccode and mobileNo as the mobile
        // number.
        final String subdeviceid = adapter.items.get(position).userId;
        final String ccode = adapter.items.get(position).countryCode;
        final String mobileno = adapter.items.get(position).mobileNo;
        final String subscribername = adapter.items.get(position).name;
        adapter.openLocation(subdeviceid, ccode, mobileno, subscribername);
    }
}
