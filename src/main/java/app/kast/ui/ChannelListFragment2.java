/*
 * Shows the locally stored channel list in a grid and sends each tap to the screen that matches
 * the channel's type. onCreateView creates the database helper and the grid. refreshAdapter then
 * loads every channel row through queryChannels. It installs either a plain ChannelAdapter or,
 * when AppSettings.groupBy is set, a SectionedAdapter whose headers are computed from row order.
 * ChannelAdapter calls back into onChannelClick and onChannelLongPress, most targets in
 * openChannel start with request code 26, and onActivityResult rebuilds the list when one of them
 * returns.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.ChatBotActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.DirectoryActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.WebStoreActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.feed.ChannelDetails;
import app.feed.Source;
import app.ui.adapter.ChannelAdapter;
import app.ui.adapter.SectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ChannelListFragment2 extends android.support.v4.app.Fragment implements ChannelAdapter.ChannelActionListener {

	View rootView;
	ChannelAdapter adapter;
	SectionedAdapter sectionAdapter;
	ArrayList<Source> channels;
	/**
	 * Created in onCreateView; queryChannels and onChannelClick both use it, so neither may run
	 * before the view has been created.
	 */
	MessageSender database;
	RecyclerView recyclerView;
	TextView emptyView;
    /**
     * Rebuilt on every refreshAdapter call; each Section holds the index of the first channel
     * under its header.
     */
    List<SectionedAdapter.Section> sections;
	Handler handler = null;
	long lastNotifyTime = 0, lastLoadTime = 0;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 26 is the request code of every startActivityForResult in openChannel, so returning from
		// any of those screens reloads the channels from the database. Screens started with plain
		// startActivity do not reach this.
		if (requestCode == 26) {
			sectionAdapter = null;
			adapter = null;
			refreshAdapter();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same receiver object is registered under three actions; the single
		// unregisterReceiver call in onDestroy removes all three registrations.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("NewMsg"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("KAST.CHAT.NEWMSG"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("CHANNEL_CATEGORY_UPDATE"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.modern_home_fragment, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		database = new MessageSender(AppContext.instance);
		// Only a build whose config_appcode resource equals KIBE gets the drawable background.
		if (getString(R.string.config_appcode).equals("KIBE"))
			rootView.findViewById(R.id.modern_home_fragment).setBackground(getResources().getDrawable(R.drawable.kb));
		GridLayoutManager layout = null;
		// The column count follows the theme: 2 gives three columns, 3 gives two, 4 gives one and
		// 5 gives four.
		switch (AppSettings.appTheme) {
			case 2:
				layout = new GridLayoutManager(getContext(), 3);
				break;
			case 3:
				layout = new GridLayoutManager(getContext(), 2);
				break;
			case 4:
				layout = new GridLayoutManager(getContext(), 1);
				break;
			case 5:
				layout = new GridLayoutManager(getContext(), 4);
				break;
		}
		recyclerView.setLayoutManager(layout);
		refreshAdapter();
		return rootView;
	}

	void refreshAdapter() {
        sections = new ArrayList<>();

		channels = queryChannels();

		// groupBy 0 shows a flat list; 1 groups by category id and 2 by channel type.
		if (AppSettings.groupBy != 0) {
			adapter = new ChannelAdapter(getContext(), channels, emptyView, this);
			sectionAdapter = new SectionedAdapter(getContext(), adapter, recyclerView);
			// groupDataCheck holds the previous row's key and starts at 0, so a header is added
			// wherever the key changes. Rows that share a key must be contiguous, or their header
			// repeats. A first row whose key is 0 gets no header. Example: category ids 3, 3, 5
			// yield sections at positions 0 and 2.
			int groupDataCheck = 0;
			int catChecker = 0;
			for (int i = 0; i < channels.size(); i++) {
				switch (AppSettings.groupBy) {
					case 1: // Channel Category
						catChecker = channels.get(i).group.categoryId;
						if (groupDataCheck != catChecker) {
							sections.add(new SectionedAdapter.Section(i, channels.get(i).group.category));
						}
						break;
					case 2: // Channel Type
						catChecker = channels.get(i).group.type;
						if (groupDataCheck != channels.get(i).group.type) {
							// Types 1 and 2 share the BROADCAST title but are different keys, so a
							// type 1 row followed by a type 2 row produces two BROADCAST headers.
							// A type with no case here, such as 9, still changes the key but adds
							// no header.
							switch (channels.get(i).group.type) {
								case 1:
								case 2:
									sections.add(new SectionedAdapter.Section(i, "BROADCAST"));
									break;
								case 8:
									sections.add(new SectionedAdapter.Section(i, "BLOG"));
									break;
								case 3:
									sections.add(new SectionedAdapter.Section(i, "FORMS"));
									break;
								case 4:
									sections.add(new SectionedAdapter.Section(i, "GROUP CHAT"));
									break;
								case 5:
									sections.add(new SectionedAdapter.Section(i, "ADMIN CHAT"));
									break;
								case 6:
									sections.add(new SectionedAdapter.Section(i, "CABINET"));
									break;
								case 7:
									sections.add(new SectionedAdapter.Section(i, "DIRECTORY"));
									break;
							}
						}
				}
				// For a groupBy value other than 1 or 2, catChecker stays 0 and no sections are
				// produced.
				groupDataCheck = catChecker;
			}
			// The array is sized exactly to the list, so toArray fills it with the sections in row
			// order.
			SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
			sectionAdapter.setSections(sections.toArray(dummy));
			recyclerView.setAdapter(sectionAdapter);
		}
		else {
			adapter = new ChannelAdapter(getContext(), channels, emptyView, this);
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
	}

	/**
	 * Field initialisers run at construction, so the receiver already exists when onCreate
	 * registers it.
	 */
	BroadcastReceiver messageReceiver = new DelayedResetReceiver(this);

	@Override
	public void onResume() {
		// The host activity must be a HomeActivity; these calls mark this list as the current
		// screen and set the title to the app name.
		super.onResume();
		((HomeActivity) getActivity()).currentScreen = "SubscribedChannel";
		((HomeActivity) getActivity()).updateTitle(getString(R.string.config_appname));

		// Showing the list clears the application's newKastFlag.
		if(((LKApp)getActivity().getApplicationContext()).newKastFlag == 1) {
			((LKApp)getActivity().getApplicationContext()).newKastFlag = 0;
		}
	}

	ArrayList<Source> queryChannels() {
		ArrayList<Source> list = new ArrayList<>();
		// Each cursor row becomes one Source. Fields the list does not use are filled with 0,
		// empty strings or null dates. getColumnIndexOrThrow makes a missing column throw instead
		// of reading a wrong index. An empty cursor yields an empty list.
		Cursor cr = database.getChannels();

		if (cr.moveToFirst()) {
			do {
				ChannelDetails cd = new ChannelDetails(
						cr.getInt(cr.getColumnIndexOrThrow("_id")),
						cr.getLong(cr.getColumnIndexOrThrow("ChannelServerID")),
						cr.getString(cr.getColumnIndexOrThrow("ChannelName")),
						cr.getString(cr.getColumnIndexOrThrow("ChannelHandle")),
						cr.getString(cr.getColumnIndexOrThrow("ChannelCategory")),
						cr.getInt(cr.getColumnIndexOrThrow("ChannelType")),
						0,
						"",
						0,
						0,
						"",
						cr.getInt(cr.getColumnIndexOrThrow("ChatUnreadCount")),
						cr.getInt(cr.getColumnIndexOrThrow("UnReadCount")),
						0,
						0,
						cr.getInt(cr.getColumnIndexOrThrow("AuthorType")),
						cr.getInt(cr.getColumnIndexOrThrow("SubscriberAuthorType")),
						0,
						0,
						0,
						0,
						0,
						parseDate(cr.getString(cr.getColumnIndexOrThrow("LastMsgReceivedOn"))),
						cr.getString(cr.getColumnIndexOrThrow("ChannelLogo")),
						0,
						0,
						0,
						0,
						0,
						"",
						"",
						0,
						0,
						parseDate(""),
						parseDate(""),
						cr.getString(cr.getColumnIndexOrThrow("ChannelDesc")),
						cr.getInt(cr.getColumnIndexOrThrow("ChannelCategoryServerID")),
						cr.getInt(cr.getColumnIndexOrThrow("CategoryWeight"))
				);
				Source source = new Source(cd);
				// Only an IsSubscribed value of exactly 1 marks the source visible, which
				// onChannelClick treats as subscribed.
				source.visible = cr.getInt(cr.getColumnIndex("IsSubscribed")) == 1;
				list.add(source);
			} while (cr.moveToNext());
		}
		cr.close();
		return list;
	}

    /**
     * Parses a UTC timestamp in yyyy-MM-dd HH:mm:ss form; null, empty or unparseable input returns
     * null rather than throwing.
     */
    Date parseDate(String date) {
        Date d = null;
        if (date != null && !date.isEmpty()) {
            // A new formatter is built on each call, since SimpleDateFormat keeps mutable parse
            // state.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                d = sdf.parse(date);
            } catch (Exception e) {
            }
        }
        return d;
    }

	@Override
	public void onChannelLongPress(Source source) {
		// Account-backed sources are ignored. Other sources open ChannelViewActivity through plain
		// startActivity, so closing it does not rebuild the list.
		if (source.hasAccount) {
			return;
		}
		Intent i = new Intent(getActivity(), ChannelViewActivity.class);
		i.putExtra("channelID", source.getId());
		i.putExtra("isSubscribed", source.visible);
		i.putExtra("approvalstatus", source.group.approvalStatus);
		startActivity(i);
	}

	/**
	 * Dispatches on group.type: 4 and 5 open chat, 6 a cabinet, 7 a directory, 8 the web store, 3
	 * the form gallery and 9 the chatbot. Any other type, including 1 and 2, opens the inbox
	 * fragment. Account-backed sources go straight to their chat thread.
	 */
	public void openChannel(Source source) {
		if (!source.hasAccount) {
			String ctitle = source.group.name;
			String cCatg = source.group.category;
			Long channelid = source.group.serverId;
			String cDesc = source.group.description;

			if (source.group.type == 4 || source.group.type == 5) {

				MessageSender db = new MessageSender(getActivity());
				Cursor crs = db.getChatThreads(source.group.id);

				// The thread count decides the screen: none opens a new chat with thread id 0, one
				// opens that thread, and more show the thread list. threadtype is 4 for type 4
				// channels and 3 for type 5.
				if (crs.getCount() == 0) {
					Intent ikast = new Intent(getActivity(), KastChatActivity.class);
					ikast.putExtra("pthreadid", 0);
					ikast.putExtra("kastid", 0);
					ikast.putExtra("title", ctitle);
					ikast.putExtra("channelid", source.group.id);
					ikast.putExtra("titlesub", cCatg);
					if (source.group.type == 4) {
						ikast.putExtra("threadtype", 4);
					}
					else {
						ikast.putExtra("threadtype", 3);
					}
					startActivityForResult(ikast, 26);
				}
				else if (crs.getCount() == 1) {
					crs.moveToFirst();
					Intent idetail = new Intent(getActivity(), KastChatActivity.class);
					idetail.putExtra("pthreadid", crs.getLong(crs.getColumnIndex("_id")));
					idetail.putExtra("kastid", 0);
					idetail.putExtra("title", ctitle);
					idetail.putExtra("channelid", source.group.id);
					idetail.putExtra("titlesub", cCatg);
					if (source.group.type == 4) {
						idetail.putExtra("threadtype", 4);
					}
					else {
						idetail.putExtra("threadtype", 3);
					}
					startActivityForResult(idetail, 26);
				}
				else {
					Intent ithread = new Intent(getActivity(), ChatThreadList.class);
					ithread.putExtra("kastid", 0);
					ithread.putExtra("title", ctitle);
					ithread.putExtra("channelid", source.group.id);
					startActivityForResult(ithread, 26);
				}
				// The cursor is closed after whichever of the three branches ran.
				crs.close();

			}
			else if (source.group.type == 6) {
				Intent cabinetActivity = null;
				// A show_old_cabinet_UI value of 0 selects CabinetExpandableListView; any other
				// value selects CabinetListActivity.
				if (getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
					cabinetActivity = new Intent(getActivity(), CabinetExpandableListView.class);
				}
				else {
					cabinetActivity = new Intent(getActivity(), CabinetListActivity.class);
				}
				cabinetActivity.putExtra("title", ctitle);
				cabinetActivity.putExtra("channelid", source.group.id);
				startActivityForResult(cabinetActivity, 26);
			}
			else if (source.group.type == 7) {
				// An enable_new_dir value of 0 selects DirectoryActivity, otherwise
				// DirectoryNewActivity; both receive identical extras.
				if (getContext().getResources().getString(R.string.enable_new_dir).equals("0")) {
					Intent i = new Intent(getActivity(), DirectoryActivity.class);
					i.putExtra("title", ctitle);
					i.putExtra("channelid", source.group.id);
					i.putExtra("channelHandle", source.group.handle);
					i.putExtra("channelcategory", source.group.category);
					i.putExtra("channelIconURL", source.group.logoUrl);
					i.putExtra("subscriberAuthType", source.group.subscriberAuthType);
					i.putExtra("authorType", source.group.authorType);
					i.putExtra("channelType", source.group.type);
					startActivityForResult(i, 26);
				}
				else {
					Intent i = new Intent(getActivity(), DirectoryNewActivity.class);
					i.putExtra("title", ctitle);
					i.putExtra("channelid", source.group.id);
					i.putExtra("channelHandle", source.group.handle);
					i.putExtra("channelcategory", source.group.category);
					i.putExtra("channelIconURL", source.group.logoUrl);
					i.putExtra("subscriberAuthType", source.group.subscriberAuthType);
					i.putExtra("authorType", source.group.authorType);
					i.putExtra("channelType", source.group.type);
					startActivityForResult(i, 26);
				}
			}
			else if (source.group.type == 8) {
				Intent i = new Intent(getActivity(), WebStoreActivity.class);
				i.putExtra("title", ctitle);
				// Unlike the other branches, channelid here is the server id rather than group.id.
				// The screen also starts without a result, so returning from it does not rebuild
				// the list.
				i.putExtra("channelid", channelid);
				i.putExtra("channelHandle", source.group.handle);
				startActivity(i);
			}
			else if(source.group.type == 3){
				((HomeActivity) getActivity()).showFragment("FormGalleryFrag", true, source.group.id, ctitle, channelid, cDesc);
			}
            else if (source.group.type == 9) { //chatbot
                Intent ithread = new Intent(getActivity(), ChatBotActivity.class);
                ithread.putExtra("title", ctitle);
				ithread.putExtra("channelid", source.group.id);
                ithread.putExtra("channelHandle", source.group.handle);
                ithread.putExtra("channelcategory", source.group.category);
                ithread.putExtra("channelIconURL", source.group.logoUrl);
                ithread.putExtra("channelType", source.group.type);
                startActivityForResult(ithread, 26);
            }
			else {
				((HomeActivity) getActivity()).showFragment("KastInbox", true, source.group.id, ctitle, channelid, cDesc);
			}
		}
		else {
			Intent ikast = new Intent(getActivity(), KastChatActivity.class);
			// The account's id is cast to long so pthreadid is stored as a long extra, as it is
			// when an existing thread is opened above.
			ikast.putExtra("pthreadid", (long) source.account.id);
			ikast.putExtra("kastid", 0);
			ikast.putExtra("title", source.account.title);
			ikast.putExtra("channelid", source.account.channelId);
			ikast.putExtra("titlesub", source.account.subtitle);
			ikast.putExtra("threadtype", source.account.threadType);
			ikast.putExtra("onetoonedestdid", source.account.oneToOneDestId);
			startActivityForResult(ikast, 26);
		}
	}

	@Override // to open channel
	public void onChannelClick(Source c) {

		// Subscribed channels open directly, and an unsubscribed account-backed source is ignored.
		// Any other source opens if the database reports its server id as available; otherwise
		// ChannelViewActivity is shown.
		if (c.visible) {
			openChannel(c);
		}
		else {
			if (c.hasAccount) {
				return;
			}

			if (database.isChannelAvailable(c.group.serverId)) {
				openChannel(c);
			}

			else {
				Intent i = new Intent(getActivity(), ChannelViewActivity.class);
				i.putExtra("isSubscribed", c.visible);
				i.putExtra("channelID", c.getId());
				i.putExtra("approvalstatus", c.group.approvalStatus);
				startActivity(i);
			}
		}
	}
}
