/*
 * Lists the forms stored for the channel given by the channelserverid argument and opens a tapped
 * form in KastActivity. The list is built in onCreateView, again in onResume, and after a delete
 * reported under request code 1401. The context set in onAttach is needed by loadForms, so the
 * list loads only after the fragment is attached.
 */
package app.kast.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import app.feed.Message2;
import app.ui.adapter.FormListAdapter;

import java.util.ArrayList;

public class SubmittedFormsFragment extends Fragment
{

    private View rootView;
    private int position;

    private long channelServerId = 0;

    private ArrayList<Message2> forms;

    private ListView listView;

    private Context context;


    /**
     * Each call runs a fresh query and sets a new adapter, and it replaces forms so buildIdString
     * sees the current list.
     */
    private void refreshForms()
    {
        forms = loadForms(channelServerId);
        FormListAdapter adapter = new FormListAdapter(context, false, null, forms, channelServerId);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupList()
    {
        listView = (ListView) rootView.findViewById(R.id.lv_form_list);
        IconTextView chatsEmpty = (IconTextView) rootView.findViewById(R.id.emptyView);
        chatsEmpty.setText(R.string.no_forms_submitted);

        refreshForms();
        listView.setEmptyView(chatsEmpty);
        listView.setOnItemClickListener(new NestedItemClickListener(this));

    }

    /**
     * Joins the message IDs of all listed forms in brackets: IDs 5 and 9 give "5,9," and then
     * "(5,9)". With no forms the substring end would be -1, so callers check the list first, as
     * openForm does.
     */
    public String buildIdString()
    {
        String Ids = "";
        for (Message2 form : forms)
        {
            Ids += form.messageId + ",";
        }
        Ids = "(" + Ids.substring(0, Ids.length() - 1) + ")";
        return Ids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under 1401 whose isKastDeleted extra is true reloads the list here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1401)
        {
            boolean isDeleted = data.getBooleanExtra("isKastDeleted", false);
            if (isDeleted)
            {
                refreshForms();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_form_list, container, false);
        Bundle extras = getArguments();
        position = extras.getInt("position", 0);
        channelServerId = getArguments().getLong("channelserverid",0);
        setupList();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshForms();
    }

    private ArrayList<Message2> loadForms(long chanContext)
    {
        return new MessageSender(context).getKastList(chanContext);
    }

    /**
     * Sends channel 0 and the ID string of the whole list along with the chosen form's ID; an
     * empty list sends "()".
     */
    void openForm(Message2 form)
    {
        Intent kastIntent = new Intent(context, KastActivity.class);
        kastIntent.putExtra("kastID", form.messageId);
        kastIntent.putExtra("channelID", (int) 0);
        kastIntent.putExtra("requestFrom", "SubmittedForms");
        if (forms.size() > 0) kastIntent.putExtra("idString", buildIdString());
        else kastIntent.putExtra("idString", "()");
        startActivityForResult(kastIntent, 1401);
    }
}
