/*
 * Shows a channel's subscription filters as checkboxes and saves every toggle. The constructor
 * loads the filters once. Rows come from addViews, which appends plain CheckBoxes straight into
 * the container, or from getView when the class is used as a list adapter. Each change goes
 * through FilterCheckListener, which sets the item's enabled flag, saves it locally and queues a
 * type 37 XML status message to the core manager.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.feed.Subscription;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

public class SubscriptionFilterAdapter extends BaseAdapter {
    ArrayList<Subscription> items;
    LinearLayout container;
    long channelId;
    Context context;

    public SubscriptionFilterAdapter(Context context, long channelId, LinearLayout itemlist) {
        this.container = itemlist;
        this.context = context;
        this.channelId = channelId;

        MessageSender sdb = new MessageSender(this.context);

        items = sdb.getSubscriptionFilters(channelId);
    }

    public void addViews() {
        // When the loaded list is null, no checkboxes are added.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                container.addView(createCheckBox(i));
            }
        }
    }

    /**
     * The text and state are set before the listener is attached, so the initial setChecked does
     * not trigger a save.
     */
    View createCheckBox(int position) {

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.checkBox = new CheckBox(this.context);

        viewHolder.checkBox.setText(items.get(position).name);
        viewHolder.checkBox.setChecked(items.get(position).enabled);
        viewHolder.checkBox.setOnCheckedChangeListener(new FilterCheckListener(position));

        return viewHolder.checkBox;
    }

    /**
     * Saves the item first, then queues the status XML under a cell title such as
     * SUBSCRIPTION_FILTER42 for channel 42. The 37 passed here matches the mtype inside the XML.
     */
    void updateSubscription(int position) {
        MessageSender sdb = new MessageSender(this.context);

        sdb.saveSubscriptionFilter(items.get(position));

        String cellTitle = "SUBSCRIPTION_FILTER" + String.valueOf(channelId);
        AppContext.instance.coreManager.queueOutgoingMessage(buildStatusXml(position), 37, cellTitle, true, "");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The filter's group id serves as the row id.
        return items.get(position).groupId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.subscription_filter, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkedTextView);
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is detached before setChecked because a recycled row still carries the
        // listener for its previous position, which would otherwise save the old item with this
        // row's state.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setText(items.get(position).name);
        viewHolder.checkBox.setChecked(items.get(position).enabled);
        viewHolder.checkBox.setOnCheckedChangeListener(new FilterCheckListener(position));

        return convertView;
    }

    /**
     * Example for channel 5 and an enabled filter in group 9:
     * <lkkast><mtype>37</mtype><deviceid>the device
     * id</deviceid><channelid>5</channelid><groupid>9</groupid><status>1</status></lkkast>.
     */
    String buildStatusXml(int position) {
        StringBuilder sb = new StringBuilder();

        sb.append("<lkkast>");
        sb.append("<mtype>" + 37 + "</mtype>");
        sb.append("<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>");
        sb.append("<channelid>" + channelId + "</channelid>");
        sb.append("<groupid>" + items.get(position).groupId + "</groupid>");
        sb.append("<status>" + (items.get(position).enabled ? 1 : 0) + "</status>");
        sb.append("</lkkast>");

        return sb.toString();
    }

    /**
     * Holds the row position fixed when it is bound. Any change, including one caused by
     * setChecked while attached, writes the new state into that item and sends the update.
     */
    class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        FilterCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            items.get(this.position).enabled = isChecked;
            updateSubscription(position);
        }
    }

    private static class ViewHolder {
        private CheckBox checkBox;
    }
}
