/*
 * Lists a kast's created-by and updated-by entries as rows showing an action label, the actor and
 * a local time. Each Link item is read through its own fields: kind picks the label, url carries
 * the actor, and title holds the timestamp passed to the shared DataStore for formatting. Rows
 * reuse an InfoHolder kept in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.Link;

import java.util.ArrayList;

public class KastInfoAdapter extends BaseAdapter {

    ArrayList<Link> items;
    /**
     * A single holder field is overwritten on every getView, so it only points at the row
     * currently being bound.
     */
    InfoHolder holder;
    Context context;
    public DataStore formatter = AppContext.instance.coreManager;

    public KastInfoAdapter(Context context, ArrayList<Link> items) {
        this.context = context;
        this.items = items;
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
        // indexOf returns the first equal element, so items that are equal under equals share one
        // id. The lookup is linear in the list size.
        return (long) items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Link item = items.get(position);

        if (convertView == null) {
            holder = new InfoHolder();

            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.kast_info_item, parent, false);

            holder.actedType = (TextView) convertView.findViewById(R.id.ki_actedtype);
            holder.actedBy = (TextView) convertView.findViewById(R.id.ki_actedby);
            holder.actedOn = (TextView) convertView.findViewById(R.id.ki_actedon);

            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }

        // kind 1 gets the created label; every other value gets the updated label.
        if (item.kind == 1) {
            holder.actedType.setText(R.string.created_by);
        } else {
            holder.actedType.setText(R.string.updated_by);
        }

        // The actor text is set only when title is non-empty; otherwise a recycled row keeps its
        // old actor text.
        if (!item.title.equals("")) {
            // Example: url "Name (Team)" splits into "Name " and "Team)". The last character is
            // dropped, giving "Name \nTeam". Without "(" the actor is blank.
            String[] userName = item.url.split("\\(");
            String uname = "";
            if(userName.length > 1){
                String uname1 = userName[1];
                uname1 = uname1.substring(0, uname1.length() - 1);
                uname = userName[0] + "\n" + uname1;
            }

            holder.actedBy.setText(uname);
        }

        holder.actedOn.setText(formatter.formatLocalTime(item.title));


        return convertView;
    }

    public class InfoHolder {
        TextView actedType;
        TextView actedBy;
        TextView actedOn;
    }
}
