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
        // The item is read at click time. firstName is sent as ccode and lastName as the mobile
        // number.
        final String subdeviceid = adapter.items.get(position).userId;
        final String ccode = adapter.items.get(position).firstName;
        final String mobileno = adapter.items.get(position).lastName;
        final String subscribername = adapter.items.get(position).name;
        adapter.openLocation(subdeviceid, ccode, mobileno, subscribername);
    }
}
