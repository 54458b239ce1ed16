/*
 * Shows one channel's profile and lets the user subscribe to it or leave it. onCreate copies the
 * launch arguments into fields. onCreateView inflates the layout and calls populateView, which
 * reads the local subscription row into subscriptionCursor and chooses the button text, icon
 * source, requirement icons and, for existing subscriptions, the settings and filter panels. A
 * button click runs SubscribeAction: it checks the mobile, location and email requirements, asks
 * for a password or intro text when configured, then has sendSubscription queue the subscribe or
 * unsubscribe XML message and record an action row. Results from other screens come back through
 * onActivityResult and onResult, which repopulate the view and re-enter the click flow.
 */
package app.kast.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import app.ui.adapter.SubscriptionFilterAdapter;
import app.callback.FormCallback;
import app.dialogs.IntroFormDialog;
import app.download.DownloadItem;
import app.download.DownloadManager;
import app.media.S3Transfer;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.IntroFormActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.ChannelStatisticsView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements FormCallback so a form flow can report back through onResult. The fields are read and
 * written both by the fragment and by its inner SubscribeAction, which reaches them through the
 * enclosing instance.
 */
public class SubscribeFragment extends Fragment implements FormCallback {
    /**
     * The single subscribe/unsubscribe button. populateView, loadIntroForm and SubscribeAction
     * change its text, colour, visibility and enabled state as the subscription state moves.
     */
    Button subscribeButton;

    String channelHandle, channelName, channelDescription, channelCategory;
    String groupAlias;
    String channelIconUrl;
    String formName, formThumbnail;
    /**
     * Set to this in onCreate, giving code that holds a reference to the fragment a public handle
     * on it.
     */
    public SubscribeFragment self;
    /**
     * Int flags copied from the arguments use 1 for set and 0 for unset; passwordRequired 1 makes
     * checkRequirements show the password dialog.
     */
    int passwordRequired, authorType;
    boolean finish;
    int channelType;
    /**
     * Local row id of the subscription, read from the cursor in populateView or returned by
     * insertChannel in sendSubscription; it also names the per-subscription folder under files/LK.
     */
    public long subscriptionId;
    long channelId, introFormId, formId;
    /**
     * canUnsubscribe is set by populateView's status switch. approvalPending becomes true when the
     * stored row has SubscApprovalStatus 0, or after sendSubscription handles a channel that is
     * not yet stored, and it sends later clicks down the requirement path again.
     */
    public boolean canUnsubscribe, approvalPending;
    /**
     * Per-click results of checkRequirements. onSubscribeClicked resets all three to false before
     * each check, while the int flags further down hold the channel's own settings.
     */
    boolean locationRequired, mobileVerifyRequired, emailRequired;
    public DataStore prefs;
    String password, introText;
    /**
     * Intro answer placed inside the intro element of the subscribe message; it starts empty and
     * holds URL-encoded text when set through onActivityResult.
     */
    public String introData;
    public Typeface iconFont;
    MediaHelper iconLoader;
    /**
     * Intro form content read from the local form row by loadIntroForm; showIntroDialog and
     * openIntroForm pass formHtmlBody on, so they depend on loadIntroForm having run first.
     */
    String formFieldsXml, viewHtmlBody, formHtmlBody;
    int formVersion;
    /**
     * hideSubs 1 replaces the subscriber number with a hidden-count label, hasGroups 1 turns on
     * the filter panel and the filter request after subscribing, and introLocRequired 2 also
     * counts as a location requirement.
     */
    int hideSubs, subscriberCount, hasGroups, hasIntro, introLocRequired;
    MessageSender db;
    String requestFrom;
    /**
     * Subscription row for channelId. populateView, bindSettings and onSubscribeClicked read it,
     * and populateView and onSubscribeClicked replace it with a fresh query.
     */
    Cursor subscriptionCursor;
    /**
     * Only assigned in showFilters when groups are shown; toggleFilters depends on that having
     * happened.
     */
    LinearLayout filterContainer = null;
    View rootView;
    int subsApprRequired, mobileVerificationRequired, locationRequiredFlag, emailRequiredFlag;
    /**
     * Created on first need in sendSubscription and reused on later subscriptions that have
     * groups.
     */
    ProgressDialog progressDialog = null;

    /**
     * formDownloadReceiver is registered by loadIntroForm for the form download and profile form
     * change actions; filterUpdateReceiver is registered by sendFilterRequest for the filter
     * update action.
     */
    BroadcastReceiver formDownloadReceiver;
    BroadcastReceiver filterUpdateReceiver;

    /**
     * Gives every field a known value before onCreate replaces most of them from the arguments,
     * and builds both receivers here so onDestroy always has objects to unregister.
     */
    public SubscribeFragment() {
        canUnsubscribe = false;
        approvalPending = false;
        introData = "";
        locationRequired = false;
        mobileVerifyRequired = false;
        emailRequired = false;
        progressDialog = null;
        formId = 0;
        requestFrom = "";
        introFormId = 0;
        channelId = 0;
        channelName = "";
        channelHandle = "";
        channelDescription = "";
        channelType = 0;
        channelIconUrl = "";
        groupAlias = "";
        subsApprRequired = 0;
        channelCategory = "";
        hideSubs = 0;
        subscriberCount = 0;
        mobileVerificationRequired = 0;
        passwordRequired = 0;
        locationRequiredFlag = 0;
        emailRequiredFlag = 0;
        hasGroups = 0;
        password = "";
        hasIntro = 0;
        introText = "";
        introLocRequired = 0;
        finish = false;
        filterUpdateReceiver = new DialogDismissReceiver(this);
        formDownloadReceiver = new FormIdReceiver(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper is created per fragment, while prefs points at the app-wide core
        // manager that the rest of the app also uses.
        db = new MessageSender(getActivity());
        prefs = AppContext.instance.coreManager;
        self = this;
        // Icon font applied to several text views and toggle buttons so they draw glyph icons.
        iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Every value below comes from the launch Bundle, so getArguments must not return null.
        // String keys that are absent leave the field null, and numeric or boolean keys that are
        // absent read as 0 or false.
        requestFrom = getArguments().getString("requestFrom");
        channelId = getArguments().getLong("serverChannelID", 0);
        channelName = getArguments().getString("channelName");
        // channelHandle must contain an '@', because onCreateView reads the part after it.
        channelHandle = getArguments().getString("channelHandle");
        channelDescription = getArguments().getString("channelDescription");
        channelType = getArguments().getInt("ChannelType");
        channelIconUrl = getArguments().getString("channelIconURL");
        groupAlias = getArguments().getString("groupalias");
        subsApprRequired = getArguments().getInt("SubsApprRequired", 0);
        introFormId = getArguments().getLong("introFormID", 0);
        channelCategory = getArguments().getString("channelcategory");
        hideSubs = getArguments().getInt("hsc", 0);
        subscriberCount = getArguments().getInt("subscriberCount", 0);
        mobileVerificationRequired = getArguments().getInt("isMobileVerifcationRequired", 0);
        passwordRequired = getArguments().getInt("isPWD", 0);
        locationRequiredFlag = getArguments().getInt("islocr", 0);
        emailRequiredFlag = getArguments().getInt("isEmailReq", 0);
        hasGroups = getArguments().getInt("hasgroups", 0);
        password = getArguments().getString("pwd");
        hasIntro = getArguments().getInt("hasintro", 0);
        introText = getArguments().getString("introtext");
        introLocRequired = getArguments().getInt("reqregintloc", 0);
        authorType = getArguments().getInt("authorType", 0);
        finish = getArguments().getBoolean("finish", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_subscribe_new, container, false);
        } catch (Exception ex) {
        }
        // MediaHelper is built from the root view's context; populateView uses it to load a stored
        // channel icon.
        iconLoader = new MediaHelper(rootView.getContext());
        subscribeButton = (Button) rootView.findViewById(R.id.f_sub_subscribeunsubscribe);

        // The button is styled and given its click handler before populateView runs, since
        // populateView may change its text and visibility.
        ViewUtils.applyViewStyle(subscribeButton, 3);
        subscribeButton.setOnClickListener(new SubscribeAction());

        // After populateView fills the screen, the channel icon is made focusable and requests
        // focus, so the screen opens with the icon focused rather than another focusable view.
        populateView(rootView);
        View channelIconFocusControlView = rootView.findViewById(R.id.f_sub_channelicon);
        channelIconFocusControlView.setFocusable(true);
        channelIconFocusControlView.setFocusableInTouchMode(true);
        channelIconFocusControlView.requestFocus();

        // Takes the text after the first '@'. For example, "news@team" splits into ["news",
        // "team"] and handleTag becomes "@team". A handle with no '@' gives a one-element array,
        // and reading index 1 then throws.
        String[] tempIdStringSplit = channelHandle.split("@");
        String handleTag = "@" + tempIdStringSplit[1];
        // Tapping the icon passes this fragment and the tag to ChannelNavigationClickListener.
        rootView.findViewById(R.id.f_sub_channelicon).setOnClickListener(new ChannelNavigationClickListener(this, handleTag));

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered the way it was registered: the form receiver through
        // AppContext and the filter receiver through LocalBroadcastManager. Exceptions are
        // ignored, so a receiver that was never registered does not stop the teardown.
        try {
            AppContext.instance.unregisterReceiverLocal(formDownloadReceiver, true);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(filterUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Makes sure the channel's intro form is stored locally and complete before the button is
     * offered. A zero introFormId means there is no form, and the button is enabled right away.
     */
    void loadIntroForm() {

        formId = introFormId;
        if (formId != 0) {
            Cursor formCursor = db.getForm(formId);
            // When the form row is stored, its content is kept in fields, and its three download
            // statuses decide whether parts of it still have to be fetched.
            if (formCursor.moveToFirst()) {
                formHtmlBody = formCursor.getString(formCursor.getColumnIndex("HtmlDataBody"));
                viewHtmlBody = formCursor.getString(formCursor.getColumnIndex("ViewHtmlDataBody"));
                formFieldsXml = formCursor.getString(formCursor.getColumnIndex("XmlDataField"));
                formName = formCursor.getString(formCursor.getColumnIndex("FormName"));
                formThumbnail = formCursor.getString(formCursor.getColumnIndex("FormThumbnail"));
                formVersion = formCursor.getInt(formCursor.getColumnIndex("Version"));
                int fieldDownloadStatus = formCursor.getInt(formCursor.getColumnIndex("FieldDownloadStatus"));
                int bodyDownloadStatus = formCursor.getInt(formCursor.getColumnIndex("BodyDownloadStatus"));
                int viewBodyDownloadStatus = formCursor.getInt(formCursor.getColumnIndex("ViewBodyDownloadStatus"));
                // If any status is 0 while online, FormDownloader starts with the current content
                // and statuses, the button is disabled and the fragment waits for the download
                // broadcast. When all three are nonzero, or the device is offline, the wait
                // indicator is hidden and the button shown.
                if ((fieldDownloadStatus == 0 || bodyDownloadStatus == 0 || viewBodyDownloadStatus == 0) && AppContext.instance.coreManager.isNetworkConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("formid", formId);
                    bundle.putString("formhtml", formHtmlBody);
                    bundle.putString("viewhtml", viewHtmlBody);
                    bundle.putString("formfieldsxml", formFieldsXml);
                    bundle.putString("formname", formName);
                    bundle.putString("formthumbnail", formThumbnail);
                    bundle.putInt("fxdstatus", fieldDownloadStatus);
                    bundle.putInt("bhdstatus", bodyDownloadStatus);
                    bundle.putInt("vhdstatus", viewBodyDownloadStatus);
                    new FormDownloader(bundle, null, AppContext.instance);
                    subscribeButton.setEnabled(false);
                    AppContext.instance.registerReceiverLocal(formDownloadReceiver, new IntentFilter("LKAPP.FORM.DOWNLOAD"), true);
                } else {
                    rootView.findViewById(R.id.subscriptionWait).setVisibility(View.GONE);
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            } else {
                // When no form row is stored, the wait indicator replaces the button. The same
                // receiver is registered for both the download and the profile form change
                // actions, and a type 65 message for this form id is queued under the key
                // "Form_<id>", for example "Form_12".
                rootView.findViewById(R.id.subscriptionWait).setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.INVISIBLE);
                AppContext.instance.registerReceiverLocal(formDownloadReceiver, new IntentFilter("LKAPP.FORM.DOWNLOAD"), true);
                AppContext.instance.registerReceiverLocal(formDownloadReceiver, new IntentFilter("LKAPP.PROFILE.FORM.CHANGE"), true);
                String dataXML = "<lkkast><mtype>65</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><formid>" + formId + "</formid></lkkast>";
                AppContext.instance.coreManager.queueOutgoingMessage(dataXML, 65, "Form_" + formId, true, "");
            }
        } else {
            subscribeButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the screen from the arguments and a fresh subscription row. It runs on creation and
     * again after each returning result or callback, so the row is re-queried every time.
     */
    public void populateView(final View v) {
        subscriptionCursor = db.getSubscription(channelId);
        ((TextView) v.findViewById(R.id.f_sub_channelitle)).setText(channelName);


        // The description is rendered as HTML with JavaScript, zoom, wide viewport and overview
        // mode. On API 11 and above the on-screen zoom buttons are hidden while pinch zoom stays
        // available.
        WebView webHltml = (WebView) v.findViewById(R.id.f_sub_channeldesc);
        webHltml.getSettings().setJavaScriptEnabled(true);
        webHltml.getSettings().setBuiltInZoomControls(true);
        webHltml.getSettings().setUseWideViewPort(true);
        webHltml.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 11)
            webHltml.getSettings().setDisplayZoomControls(false);
        // The viewport meta tag makes the page lay out at device width, which together with wide
        // viewport and overview mode fits the HTML to the screen.
        channelDescription = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + channelDescription;
        webHltml.loadDataWithBaseURL("", channelDescription, "text/html", "UTF-8", "");

        // A stored row with SubscApprovalStatus 0 marks a pending request. This method only ever
        // sets approvalPending to true and never clears it.
        if (subscriptionCursor.getCount() > 0) {
            subscriptionCursor.moveToFirst();
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 0) {
                approvalPending = true;
            }
        }
        // Not subscribed yet, or waiting for approval. When online and the URL is not empty, the
        // icon loads straight from channelIconUrl, or from a presigned URL when awsBucketType is
        // 1, in both cases skipping Glide's memory cache.
        if ((subscriptionCursor.getCount() == 0) || approvalPending) {
            if (channelIconUrl.isEmpty() == false && prefs.isNetworkConnected()) {
                if (AppContext.instance.coreManager.awsBucketType == 1) {
                    S3Transfer st = new S3Transfer(getContext());
                    String signedIconUrl = st.getPresignedUrl(channelIconUrl);
                    DrawableRequestBuilder ob = Glide.with(this).load(signedIconUrl);
                    ob.skipMemoryCache(true);
                    ob.into((ImageView) v.findViewById(R.id.f_sub_channelicon));
                } else {
                    DrawableRequestBuilder ob = Glide.with(this).load(channelIconUrl);
                    ob.skipMemoryCache(true);
                    ob.into((ImageView) v.findViewById(R.id.f_sub_channelicon));
                }
            }
            // subsApprRequired 1 shows the send-request label, otherwise the subscribe label; both
            // use style 3.
            if (subsApprRequired == 1) {
                ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_sendreq));
                ViewUtils.applyViewStyle(v.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
            } else {
                ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_subscribe));
                ViewUtils.applyViewStyle(v.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
            }
            // Only this branch loads the intro form, so an already subscribed user never waits for
            // it.
            db.refreshForm(introFormId);
            loadIntroForm();
        } else {
            // In the subscribed branch, the row supplies the local id and the logo file name used
            // below.
            subscriptionId = subscriptionCursor.getLong(subscriptionCursor.getColumnIndexOrThrow("_id"));
            String logoName = subscriptionCursor.getString(subscriptionCursor.getColumnIndexOrThrow("ChannelLogo"));

            // The button starts visible. It is hidden for ChannelType 0 or 1 unless
            // SubscApprovalStatus is 2. When the app-code resource does not equal the checked
            // value, it is also hidden when MandatorySubType is 2 and the status is not 3.
            subscribeButton.setVisibility(View.VISIBLE);
            if (getActivity().getString(R.string.config_appcode).equals("LIMEKAST")
                    && subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 2) {
                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 1 ||
                        subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 0)
                    subscribeButton.setVisibility(View.GONE);
            } else {
                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 2) {
                    if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 1 ||
                            subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 0) {
                        subscribeButton.setVisibility(View.GONE);
                    } else if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("MandatorySubType")) == 2 && subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 3) {
                        subscribeButton.setVisibility(View.GONE);
                    }
                }
            }
            // A logo named icon<subscriptionId>.png, for example icon42.png for id 42, is looked
            // for at files/LK/42/icon42.png. If that file exists it is loaded through MediaHelper.
            // If it is missing, or the logo has any other name, the icon is fetched from
            // channelIconUrl when online.
            if (logoName.equals("icon" + Long.toString(subscriptionId) + ".png")) {
                File file = new File(v.getContext().getFilesDir() + "/LK/" + Long.toString(subscriptionId) + "/" + logoName);
                if (!file.exists()) {
                    if (channelIconUrl.isEmpty() == false && prefs.isNetworkConnected()) {
                        DrawableRequestBuilder ob = Glide.with(this).load(channelIconUrl);
                        ob.into((ImageView) v.findViewById(R.id.f_sub_channelicon));
                    }
                } else {
                    iconLoader.loadCachedImage((ImageView) v.findViewById(R.id.f_sub_channelicon), Long.toString(subscriptionId), logoName);
                }
            } else {
                if (channelIconUrl.isEmpty() == false && prefs.isNetworkConnected()) {
                    DrawableRequestBuilder ob = Glide.with(this).load(channelIconUrl);
                    ob.into((ImageView) v.findViewById(R.id.f_sub_channelicon));
                }
            }

            // Case labels match by value, not by order, so default covers every status other than
            // 0, 2 and 3. Status 2 shows the delete label and the deleted-channel message and
            // forces the button visible. Status 3 offers subscribing again. All other non-zero
            // statuses show unsubscribe in red and set canUnsubscribe.
            switch (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus"))) {
                case 0: //Pending Approval
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_waiting));
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.BLUE);
                    v.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);
                    break;
                default:
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_unsubscribe));
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.RED);
                    v.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);
                    setCanUnsubscribe(true);
                    break;
                case 2:
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.delete_channel));
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.RED);
                    v.findViewById(R.id.channel_deleted_msg).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.f_sub_subscribeunsubscribe).setVisibility(View.VISIBLE);
                    setCanUnsubscribe(false);
                    break;
                case 3:
                    ((Button) v.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_subscribe));
                    ViewUtils.applyViewStyle(v.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
                    v.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);
                    break;
            }

            // Settings and filters are shown only when the screen was opened from
            // ChannelViewActivity, the status is neither 2 nor 3, and ChannelType is not 6.
            // Otherwise both are bound with false, which hides them.
            if (requestFrom.equals("ChannelViewActivity")) {
                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 2 || subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 3) {
                    bindSettings(false);
                    showFilters(false);
                } else {
                    if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndex("ChannelType")) == 6) {
                        bindSettings(false);
                        showFilters(false);
                    } else {
                        bindSettings(true);
                        showFilters(true);
                    }
                }
            } else {
                bindSettings(false);
                showFilters(false);
            }
        }
        ((TextView) v.findViewById(R.id.f_sub_channehandle)).setText(channelHandle);
        ((TextView) v.findViewById(R.id.f_sub_usericon)).setTypeface(iconFont);
        ((TextView) v.findViewById(R.id.f_sub_channecat)).setText(channelCategory);

        // hideSubs 1 replaces the number with the hidden-count label, drawn in the icon font.
        if (hideSubs == 1) {
            ((IconTextView) v.findViewById(R.id.f_sub_subscribercount)).setTypeface(iconFont);
            ((IconTextView) v.findViewById(R.id.f_sub_subscribercount)).setText(getString(R.string.hide_sub_count));
        } else
            ((IconTextView) v.findViewById(R.id.f_sub_subscribercount)).setText(String.valueOf(subscriberCount));

        // The count and its icon are hidden when the screen was opened from ChannelViewActivity or
        // when channelSearchMethod is 2. For channelType 7 opened from ChannelViewActivity, the
        // slot is shown again with a record count; for example, 12 records gives "12 Records".
        if (requestFrom.equals("ChannelViewActivity") || prefs.channelSearchMethod == 2) {
            v.findViewById(R.id.f_sub_subscribercount).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.f_sub_usericon).setVisibility(View.INVISIBLE);
        }
        if (requestFrom.equals("ChannelViewActivity") && channelType == 7) {
            String allCatString = db.getRecordCount(channelId) + " Records";
            v.findViewById(R.id.f_sub_subscribercount).setVisibility(View.VISIBLE);
            ((IconTextView) v.findViewById(R.id.f_sub_subscribercount)).setText(allCatString);
        }

        // Five icon slots fill from the left in a fixed order: mobile, password, approval,
        // location, email. lastIcon is the next free slot, so with only password and location set,
        // they land in slots 0 and 1. The email block does not advance lastIcon because it is the
        // last one.
        IconTextView iconTV = (IconTextView) v.findViewById(R.id.f_sub_aicon1);
        List<IconTextView> iconTVs = new ArrayList<IconTextView>();
        iconTVs.add(0, (IconTextView) v.findViewById(R.id.f_sub_aicon1));
        iconTVs.add(1, (IconTextView) v.findViewById(R.id.f_sub_aicon2));
        iconTVs.add(2, (IconTextView) v.findViewById(R.id.f_sub_aicon3));
        iconTVs.add(3, (IconTextView) v.findViewById(R.id.f_sub_aicon4));
        iconTVs.add(4, (IconTextView) v.findViewById(R.id.f_sub_aicon5));

        int lastIcon = 0;
        if (mobileVerificationRequired == 1) {
            // Mobile verification also reveals the text line that goes with its icon.
            v.findViewById(R.id.f_sub_mobileveriftext).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setText(getString(R.string.mob_verf_req_icon));
            iconTVs.get(lastIcon).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            iconTVs.get(lastIcon).setOnClickListener(new ShareNoticeClickListener(this));
            lastIcon++;
        }
        if (passwordRequired == 1) {
            iconTVs.get(lastIcon).setText(getString(R.string.pwd_req_icon));
            iconTVs.get(lastIcon).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            iconTVs.get(lastIcon).setOnClickListener(new PasswordRequiredClickListener(this));
            lastIcon++;
        }
        if (subsApprRequired == 1) {
            iconTVs.get(lastIcon).setText(getString(R.string.sub_appr_req_icon));
            iconTVs.get(lastIcon).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            iconTVs.get(lastIcon).setOnClickListener(new ApprovalNoticeClickListener(this));
            lastIcon++;
        }


        // Location counts as required through either the channel flag or introLocRequired 2, the
        // same test checkRequirements uses.
        if (locationRequiredFlag == 1 || introLocRequired == 2) {
            iconTVs.get(lastIcon).setText(getString(R.string.loc_req_icon));
            iconTVs.get(lastIcon).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            iconTVs.get(lastIcon).setOnClickListener(new ShareLocationClickListener(this));
            lastIcon++;
        }
        if (emailRequiredFlag == 1) {
            iconTVs.get(lastIcon).setText(getString(R.string.email_verf_req_icon));
            iconTVs.get(lastIcon).setVisibility(View.VISIBLE);
            iconTVs.get(lastIcon).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            iconTVs.get(lastIcon).setOnClickListener(new ShareEmailClickListener(this));
        }
        // The list only held references to the views, so clearing it leaves the icons on screen.
        iconTVs.clear();


    }

    /**
     * Registers the filter receiver before queuing the type 39 request, so it is listening before
     * the request goes out. The request key "FilterRequest<id>", for example "FilterRequest42", is
     * tied to the channel.
     */
    void sendFilterRequest() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(filterUpdateReceiver, new IntentFilter("LK.SUB.FILTER.UPDATE"));
        String dataXML = "<lkkast><mtype>39</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><channelid>" + channelId + "</channelid></lkkast>";
        AppContext.instance.coreManager.queueOutgoingMessage(dataXML, 39, "FilterRequest" + channelId, false, "");
    }

    /**
     * Opens the home screen on the subscribed-channel fragment for this channelType. On API 11 and
     * above, CLEAR_TASK empties the task first; older versions get only NEW_TASK. The current
     * activity is then finished so the subscribe screen is not left behind.
     */
    void openHomeSubscribed() {
        Intent subscribedIntent = new Intent(getActivity(), HomeActivity.class);
        subscribedIntent.putExtra("FragmentToPlace", "SubscribedChannel");
        subscribedIntent.putExtra("ChannelType", channelType);
        if (Build.VERSION.SDK_INT >= 11)
            subscribedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else
            subscribedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(subscribedIntent);
        getActivity().finish();
    }


    public void setCanUnsubscribe(boolean canUnsubscribe) {
        this.canUnsubscribe = canUnsubscribe;
    }

    /**
     * On a true result the view is rebuilt and the click flow runs again, so the requirement
     * checks are repeated with the new state; false does nothing.
     */
    @Override
    public void onResult(boolean status) {
        if (status) {
            populateView(rootView);
            new SubscribeAction().onSubscribeClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 24 is the intro form started by openIntroForm, and resultCode 1 carries its
        // answer in "introdata". Codes 10 and 12 rerun the click flow only when location or email
        // is now verified, and code 1 only repopulates.
        switch (requestCode) {
            case 24:
                if (resultCode == 1) {
                    introData = data.getStringExtra("introdata");
                    try {

                        // URL-encoding turns characters such as <, & and spaces into escapes
                        // before introData is spliced into the XML subscribe message; if encoding
                        // throws, the raw text is kept. The subscription then starts directly,
                        // without running checkRequirements again.
                        introData = URLEncoder.encode(introData, "UTF-8");
                    } catch (Exception ex) {
                    }
                    new SubscribeAction().tryStartSubscription(true);
                }
                break;
            case 1:
                populateView(rootView);
                break;
            case 10:
                populateView(rootView);
                if (prefs.isLocationVerified == 1) {
                    new SubscribeAction().onSubscribeClicked();
                    if (!getActivity().getString(R.string.config_appcode).equals("LIMEKAST")) {
                        // When the app-code resource does not equal the checked value, a
                        // location-verified subscribe also runs RefreshChatRunnable on a new
                        // thread.
                        Thread thr = new Thread(new RefreshChatRunnable(this));
                        thr.start();
                    }
                }
                break;
            case 12:
                populateView(rootView);
                if (prefs.isEmailVerified == true) {
                    new SubscribeAction().onSubscribeClicked();
                }
                break;
        }
    }

    /**
     * Expands or collapses the filter list and swaps the toggle glyph to match; filterContainer
     * must already have been set by showFilters.
     */
    void toggleFilters(View v) {
        Button fButton = ((Button) v);
        if (filterContainer.getVisibility() == View.GONE) {
            fButton.setText(R.string.collapse_font);
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            fButton.setText(R.string.expand_font);
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the settings panel. The auto-delete row is shown only for channelType 1 or 2, taken
     * from the arguments, while bindSettings reads ChannelType from the subscription row for its
     * own choices.
     */
    void toggleSettings(View v) {
        Button fButton = ((Button) v);
        View seLayout = rootView.findViewById(R.id.f_sub_channelsettinglayout);
        if (seLayout.getVisibility() == View.GONE) {
            seLayout.setVisibility(View.VISIBLE);
            if (channelType == 1 || channelType == 2)
                rootView.findViewById(R.id.autodeletelo).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
            fButton.setText(R.string.collapse_font);
        } else {
            seLayout.setVisibility(View.GONE);
            fButton.setText(R.string.expand_font);
        }
    }

    /**
     * Shows the filter panel only when asked and the channel has groups. The header shows
     * groupAlias, falling back to the default subscription title when the alias is empty, and
     * SubscriptionFilterAdapter builds the filter views into filterContainer.
     */
    void showFilters(boolean shw) {
        ((Button) rootView.findViewById(R.id.subscriptionToggleBtn)).setTypeface(iconFont);
        if (shw && hasGroups == 1) {
            ((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).setText(groupAlias);
            if (((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).getText().toString().isEmpty())
                ((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).setText(R.string.subscription_title);
            rootView.findViewById(R.id.SubscriptionFilters).setVisibility(View.VISIBLE);
            filterContainer = (LinearLayout) rootView.findViewById(R.id.subscriptionContainer);
            rootView.findViewById(R.id.subscriptionToggleBtn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            toggleFilters(v);
                        }
                    }

            );
            SubscriptionFilterAdapter fAdapter = new SubscriptionFilterAdapter(getActivity(), channelId, filterContainer);
            fAdapter.addViews();
        } else {
            rootView.findViewById(R.id.SubscriptionFilters).setVisibility(View.GONE);
        }

    }

    /**
     * Binds the settings area from the subscription row, which must be positioned on a row. It
     * first hides the settings header, panel and toggle, so false leaves them hidden.
     */
    public void bindSettings(boolean cge) {
        rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.GONE);
        rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.GONE);
        ((Button) rootView.findViewById(R.id.settings_toggleBtn)).setTypeface(iconFont);
        rootView.findViewById(R.id.settings_toggleBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleSettings(v);
                    }
                }
        );
        // ChannelType 3 to 6 get only the notify and mute checkboxes, shown with the rest of the
        // settings hidden. cge is then set to false so the full settings block below is skipped.
        if (cge && (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 3 ||
                subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 4 ||
                subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 5 ||
                subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) == 6)) {
            rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.GONE);
            rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.GONE);

            CheckBox chkNotify = (CheckBox) rootView.findViewById(R.id.channelnotify);
            CheckBox chkMute = (CheckBox) rootView.findViewById(R.id.channelmute);

            // Mute is enabled only while the stored IsEnabledNotification is 1, and the notify
            // listener is given chkMute.
            chkNotify.setVisibility(View.VISIBLE);
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("IsEnabledNotification")) == 1) {
                chkNotify.setChecked(true);
                chkMute.setEnabled(true);
            } else {
                chkNotify.setChecked(false);
                chkMute.setEnabled(false);
            }

            chkNotify.setOnCheckedChangeListener(null);
            chkNotify.setOnCheckedChangeListener(new CheckBoxToggleListener(this, chkMute));

            chkMute.setVisibility(View.VISIBLE);
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("IsNotificationMute")) == 1) {
                chkMute.setChecked(true);
            } else {
                chkMute.setChecked(false);
            }
            chkMute.setOnCheckedChangeListener(null);
            chkMute.setOnCheckedChangeListener(new AdapterToggleListener(this));
            rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
            rootView.findViewById(R.id.f_sub_gdautojoinlo).setVisibility(View.GONE);
            rootView.findViewById(R.id.loc_setting).setVisibility(View.GONE);
            cge = false;
        }
        // Full settings for the other types. The panel and toggle are shown unless ChannelType is
        // 8, and the auto-delete row only for channelType 1 or 2. Notify and mute are bound the
        // same way as above but kept hidden here.
        if (cge) {
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("ChannelType")) != 8) {
                rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.VISIBLE);
                if (channelType == 1 || channelType == 2)
                    rootView.findViewById(R.id.autodeletelo).setVisibility(View.VISIBLE);
                else
                    rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
            }
            CheckBox chkNotify = (CheckBox) rootView.findViewById(R.id.channelnotify);
            CheckBox chkMute = (CheckBox) rootView.findViewById(R.id.channelmute);
            chkNotify.setButtonDrawable(R.drawable.radiobutton_s);
            chkNotify.setVisibility(View.GONE);
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("IsEnabledNotification")) == 1) {
                chkNotify.setChecked(true);
                chkMute.setEnabled(true);
            } else {
                chkNotify.setChecked(false);
                chkMute.setEnabled(false);
            }

            chkNotify.setOnCheckedChangeListener(null);
            chkNotify.setOnCheckedChangeListener(new CheckedToggleListener(this, chkMute));

            chkMute.setVisibility(View.GONE);
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("IsNotificationMute")) == 1) {
                chkMute.setChecked(true);
            } else {
                chkMute.setChecked(false);
            }
            chkMute.setOnCheckedChangeListener(null);
            chkMute.setOnCheckedChangeListener(new FlagCheckedListener(this));
            CheckBox auto = (CheckBox) rootView.findViewById(R.id.autodelete);
            // When auto-delete is stored as on, the day field and unread checkbox are enabled and
            // filled from AutoDeleteDays and AutoDeleteIncludeUnRead; when it is off, those views
            // keep their layout state.
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("HasAutoDeleteKast")) == 1) {
                auto.setChecked(true);
                rootView.findViewById(R.id.autodelday).setEnabled(true);
                rootView.findViewById(R.id.autodeleteunread).setEnabled(true);
                ((EditText) rootView.findViewById(R.id.autodelday)).setText(subscriptionCursor.getString(subscriptionCursor.getColumnIndexOrThrow("AutoDeleteDays")));
                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("AutoDeleteIncludeUnRead")) == 1) {
                    ((CheckBox) rootView.findViewById(R.id.autodeleteunread)).setChecked(true);
                }
            }
            auto.setOnCheckedChangeListener(null);
            auto.setOnCheckedChangeListener(new AutoDeleteListener(this));
            CheckBox autoUnread = (CheckBox) rootView.findViewById(R.id.autodeleteunread);
            autoUnread.setOnCheckedChangeListener(null);

            autoUnread.setOnCheckedChangeListener(new SettingToggleListener(this));
            rootView.findViewById(R.id.autodelday).setOnKeyListener(new DaysInputKeyListener(this));

            // The range slider appears only when the row has isLocationReq 1 and
            // KastReceiveByUserSetting 1. Its range is 0 to 100. A stored radius of 0 leaves the
            // slider and label untouched, while 25, for example, sets progress 25 and the label
            // "25 KM".
            if (cge && subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("isLocationReq")) == 1 && subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("KastReceiveByUserSetting")) == 1) {
                rootView.findViewById(R.id.loc_setting).setVisibility(View.VISIBLE);
                SeekBar seekbar = (SeekBar) rootView.findViewById(R.id.loc_seekbar);
                seekbar.setMax(100);
                final TextView seekBarLabel = (TextView) rootView.findViewById(R.id.loc_seektext);
                seekbar.setOnSeekBarChangeListener(new RangeSeekListener(this, seekBarLabel));
                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("KastReceivingRadious")) != 0) {
                    seekbar.setProgress(subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("KastReceivingRadious")));
                    seekBarLabel.setText(seekbar.getProgress() + " KM");
                }


                //openMap
                rootView.findViewById(R.id.vewmap).setOnClickListener(new RangeMapClickListener(this));
            }
            // The auto-join row is offered only when the config_enablechat resource is "1", and
            // its checkbox mirrors AutoJoinOnGroupDiss.
            if (getString(R.string.config_enablechat).equals("1")) {
                rootView.findViewById(R.id.f_sub_gdautojoinlo).setVisibility(View.VISIBLE);


                CheckBox chkAutoJoinGd = (CheckBox) rootView.findViewById(R.id.autojoingd);
                chkAutoJoinGd.setButtonDrawable(R.drawable.radiobutton_s);

                if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("AutoJoinOnGroupDiss")) == 1) {
                    chkAutoJoinGd.setChecked(true);

                } else {
                    chkAutoJoinGd.setChecked(false);

                }
                chkAutoJoinGd.setOnCheckedChangeListener(null);
                chkAutoJoinGd.setOnCheckedChangeListener(new AutoJoinToggleListener(this));

            }
            // A nonzero AuthorType hides the statistics footer and wires the statistics button to
            // a ChannelStatisticsView for this subscription and channel.
            if (subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("AuthorType")) != 0) {
                rootView.findViewById(R.id.channelstatsfooter).setVisibility(View.GONE);
                Button channelStats = (Button) rootView.findViewById(R.id.cf_statistics);
                channelStats.setTypeface(iconFont);
                final ChannelStatisticsView channelStatisticsView = new ChannelStatisticsView(getActivity(), rootView, subscriptionId, channelId);

                rootView.findViewById(R.id.cf_statistics).setOnClickListener(new ExpandToggleClickListener(this, channelStatisticsView));
            }
        }
    }

    /**
     * Click handler that carries out the subscription workflow. Each path either stops at a dialog
     * whose listeners take it further or reaches tryStartSubscription, which calls
     * sendSubscription. The dialog listeners receive this action object, not the fragment.
     */
    class SubscribeAction implements View.OnClickListener {

        /** The fragment that the subscribe button and its dialogs act on. */
        final SubscribeFragment fragment = SubscribeFragment.this;

        /**
         * Private, but the enclosing fragment still creates instances for the button and for
         * returning results.
         */
        private SubscribeAction() {
        }

        @Override
        public void onClick(View v) {
            onSubscribeClicked();
        }

        /**
         * Entry point of the flow; it does nothing when offline. Orientation is locked first. The
         * cursor and prefs are reloaded because a returning screen may have changed verification
         * or subscription state, and the three requirement flags are reset so checkRequirements
         * computes them afresh.
         */
        private void onSubscribeClicked() {
            if (prefs.isNetworkConnected() == false)
                return;
            prefs.setOrientationLock(getActivity(), true);


            subscriptionCursor = db.getSubscription(channelId);
            prefs.refresh();
            mobileVerifyRequired = false;
            locationRequired = false;
            emailRequired = false;

            // No row, or a pending request, goes to the requirement checks. For a stored row,
            // status 0 only redraws the waiting label and unlocks orientation, and status 3
            // rechecks requirements. Status 2 and every other status ask for confirmation, each
            // with its own listener pair, and the lock is not released in this method.
            if (subscriptionCursor.getCount() == 0 || approvalPending) {
                checkRequirements();
            } else {
                final int adapterCode = subscriptionCursor.getInt(subscriptionCursor.getColumnIndexOrThrow("SubscApprovalStatus"));
                switch (adapterCode) {
                    case 0:
                        subscribeButton.setText(getString(R.string.subsc_waiting));
                        subscribeButton.setTextColor(Color.BLUE);
                        prefs.setOrientationLock(getActivity(), false);
                        break;
                    case 2: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        builder.setTitle(getActivity().getResources().getString(R.string.unsubchannel));
                        builder.setMessage(getActivity().getResources().getString(R.string.unsubchannelmsg));
                        builder.setPositiveButton(R.string.pwd_ok, new SubscribedChannelClickListener(this));
                        builder.setNegativeButton(R.string.pwd_cancel, new DialogClickListener(this));
                        builder.show();
                        break;
                    }
                    case 3:
                        checkRequirements();
                        break;
                    default: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        builder.setTitle(getActivity().getResources().getString(R.string.unsubchannel));
                        builder.setMessage(getActivity().getResources().getString(R.string.unsubchannelmsg));
                        builder.setPositiveButton(R.string.pwd_ok, new CancelClickListener2(this));
                        builder.setNegativeButton(R.string.pwd_cancel, new DialogRefreshListener(this));
                        builder.show();
                        break;
                    }
                }
            }
        }

        /**
         * Frees a channel's local files and then removes its database row. The argument is used
         * both as the folder name under files/LK and as the key for the media queries. For channel
         * 42, a kast row with _id 7 and MediaPath "a.jpg" removes LK/42/a.jpg and the preview
         * LK/42/7pv.png.
         */
        void deleteChannelFiles(long channelId) {
            Cursor fileCursor = db.getKastMedia(channelId);
            //Delete all the files, free the storage
            String chidstring = java.lang.Long.toString(channelId);
            String mediaPath = "";
            File directory = new File(getActivity().getFilesDir() + "/LK/" + chidstring);
            if (fileCursor.getCount() > 0) {
                fileCursor.moveToFirst();
                long kastID = 0;
                do {
                    kastID = fileCursor.getLong(fileCursor.getColumnIndexOrThrow("_id"));
                    mediaPath = fileCursor.getString(fileCursor.getColumnIndexOrThrow("MediaPath"));
                    File file = new File(getActivity().getFilesDir() + "/LK/" + chidstring + "/" + mediaPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(getActivity().getFilesDir() + "/LK/" + chidstring + "/" + kastID + "pv.png");
                    if (file.exists()) {
                        file.delete();
                    }
                    fileCursor.moveToNext();
                } while (!fileCursor.isAfterLast());
                fileCursor.close();
                long pthreadid = 0;
                //For Chat MediaPath and links
                Cursor chatCursor;
                // Chat media comes from getGroupChatMedia for channelType 4 or 5 and from
                // getChatMedia otherwise. Each file lives under LK/Chat/<PThreadID>, with its
                // preview named by a "pv" prefix, for example LK/Chat/9/pva.jpg. This chat cleanup
                // runs only when the channel had at least one kast media row.
                if (channelType == 4 || channelType == 5) {
                    chatCursor = db.getGroupChatMedia(channelId);
                } else {
                    chatCursor = db.getChatMedia(channelId);
                }
                if (chatCursor.getCount() > 0) {
                    try {
                        chatCursor.moveToFirst();
                        do {
                            mediaPath = chatCursor.getString(chatCursor.getColumnIndexOrThrow("MediaPath"));
                            pthreadid = chatCursor.getLong(chatCursor.getColumnIndexOrThrow("PThreadID"));
                            File file = new File(getActivity().getFilesDir() + "/LK/Chat/" + pthreadid + "/" + mediaPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            file = new File(getActivity().getFilesDir() + "/LK/Chat/" + pthreadid + "/pv" + mediaPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            chatCursor.moveToNext();
                        } while (!chatCursor.isAfterLast());
                    } catch (Exception ex) {
                    }
                }
                chatCursor.close();
            }

            //delete channel icon
            File file = new File(getActivity().getFilesDir() + "/LK/" + chidstring + "/" + "icon" + chidstring + ".png");
            // The icon follows the icon<id>.png pattern that populateView checks, for example
            // LK/42/icon42.png, and the channel folder is removed after it.
            if (file.exists()) {
                file.delete();
            }
            //delete channel directory
            if (directory.exists()) {
                directory.delete();
            }


            // The database row is deleted last, through the server channel id looked up from the
            // same argument.
            db.deleteChannel(db.getServerChannelId(channelId));
        }

        /**
         * Collects unmet requirements into one message joined with " & "; for example, mobile and
         * email give "<mno text> & <email text>". Any unmet requirement shows a confirmation
         * dialog. Otherwise a password dialog appears when passwordRequired is 1, and with no
         * password the subscription is dispatched directly.
         */
        private void checkRequirements() {

            String cancelMsg = "";
            //check send sms require
            if (mobileVerificationRequired == 1 && prefs.isMobileNoVerified == 0) {
                mobileVerifyRequired = true;
                cancelMsg = getActivity().getResources().getString(R.string.mno);
            }
            // Location counts as stale when it was never verified, has no timestamp, or was
            // updated more than 900000 ms (15 minutes) ago; locationUpdatedOn holds epoch
            // milliseconds as text. Updated 20 minutes ago gives 1200000 > 900000, so location is
            // required again.
            boolean otpRequired = (prefs.isLocationVerified == 0 || prefs.locationUpdatedOn == null || prefs.locationUpdatedOn.isEmpty() || (System.currentTimeMillis() - Long.parseLong(prefs.locationUpdatedOn)) > 900000);

            if ((introLocRequired == 2 || locationRequiredFlag == 1) && otpRequired) {
                locationRequired = true;
                if (cancelMsg.isEmpty())
                    cancelMsg = getActivity().getResources().getString(R.string.location);
                else
                    cancelMsg += " & " + getActivity().getResources().getString(R.string.location);
            }
            if (emailRequiredFlag == 1 && prefs.isEmailVerified == false) {
                emailRequired = true;
                if (cancelMsg.isEmpty())
                    cancelMsg = getActivity().getResources().getString(R.string.email);
                else
                    cancelMsg += " & " + getActivity().getResources().getString(R.string.email);
            }
            if (!cancelMsg.isEmpty()) {
                //Show a dialog box prompting user to enable certain settings for channel subscription .
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

                builder.setTitle(getActivity().getResources().getString(R.string.subchannel));

                builder.setMessage(getActivity().getResources().getString(R.string.thischannelreq) + " " + cancelMsg + ". \n" +
                        getActivity().getResources().getString(R.string.cont));

                builder.setPositiveButton(R.string.pwd_ok, new ConfirmClickListener(this));

                builder.setNegativeButton(R.string.pwd_cancel, new DismissClickListener4(this));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                //ask for the password
                if (passwordRequired == 1) {
                    // The field the password is typed into is handed to PasswordConfirmListener
                    // along with this action.
                    final EditText input = new EditText(getActivity());

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle(R.string.pwd_title);
                    builder.setView(input);
                    builder.setPositiveButton(R.string.pwd_ok, new PasswordConfirmListener(this, input));
                    builder.setNegativeButton(R.string.pwd_cancel, new CancelRefreshClickListener(this));

                    builder.show();
                } else {
                    dispatchSubscription(true);
                }
            }

        }

        /**
         * Makes the local change and queues the server message; offline, it returns at once. The
         * button state, progress bar, orientation lock and the AppContext busyChannelId and
         * subscribing values are set at the start and reset before the method returns, all on the
         * calling thread.
         */
        public void sendSubscription(boolean subscribe) {
            if (prefs.isNetworkConnected() == false)
                return;

            prefs.setOrientationLock(getActivity(), true);
            AppContext.busyChannelId = channelId;
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setEnabled(false);
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setBackgroundResource(R.drawable.buttonrounded_cornor1);
            rootView.findViewById(R.id.f_sub_progress).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.f_sub_progress).bringToFront();
            rootView.findViewById(R.id.f_sub_progress).postInvalidate();
            AppContext.subscribing = true;
            String xmlDataString = "";
            // The subscribe message embeds introData in the intro element exactly as stored, so
            // any text there is inserted as is.
            if (subscribe) {
                xmlDataString = "<lkkast><mtype>14</mtype><deviceid>" + prefs.deviceId + "</deviceid><channelid>" +
                        channelId + "</channelid><intro>" + introData + "</intro></lkkast>";


                // The channel row is inserted from the launch arguments only when it is missing
                // and no request is pending, and its icon download starts under the new
                // subscriptionId. approvalPending becomes true whenever the channel was missing.
                if (!db.channelExists(channelId)) {
                    if (approvalPending == false) {
                        subscriptionId = db.insertChannel(getArguments(), false);
                        //download the icon
                        if (channelIconUrl.isEmpty() == false) {
                            DownloadItem di = new DownloadItem();
                            di.type = 1;
                            di.status = 0;
                            di.url = channelIconUrl;
                            di.id = subscriptionId;
                            di.computeFilePath();
                            DownloadManager.start(di, false, AppSettings.awsConfigured);
                        }
                    }
                    approvalPending = true;
                }
                // The message is queued under "SUB<id>", and an action row with code "005" for
                // this channel is written alongside it.
                prefs.queueOutgoingMessage(xmlDataString, 14, "SUB" + channelId, true, "");
                Bundle values = new Bundle();
                values.putString("actioncode", "005");
                values.putLong("actiontid", channelId);
                values.putInt("actionttype", 1);
                db.insertAction(values);
            } else {
                // Unsubscribe sends reason 1, clears files and the row through deleteChannelFiles
                // using subscriptionId, queues the message under "UNSUB<id>" and records action
                // "006". With channelSearchMethod 2, the channel's state and flag are also
                // updated.
                xmlDataString = "<lkkast><mtype>15</mtype><deviceid>" + prefs.deviceId + "</deviceid><channelid>" +
                        channelId + "</channelid><unsubscribe_reason>1</unsubscribe_reason></lkkast>";
                deleteChannelFiles(subscriptionId);
                prefs.queueOutgoingMessage(xmlDataString, 15, "UNSUB" + channelId, true, "");
                Bundle values = new Bundle();
                values.putString("actioncode", "006");
                values.putLong("actiontid", channelId);
                values.putInt("actionttype", 1);
                db.insertAction(values);
                if (prefs.channelSearchMethod == 2) {
                    db.updateChannelState(channelId, 0);
                    db.updateChannelFlag(channelId, 1);
                }
            }

            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setEnabled(true);
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setBackgroundResource(R.drawable.buttonrounded_cornor);
            AppContext.busyChannelId = 0;
            rootView.findViewById(R.id.f_sub_progress).setVisibility(View.INVISIBLE);
            AppContext.subscribing = false;
            prefs.setOrientationLock(getActivity(), false);


            //After successful subscription open subscribed channel fragment

            if (subscribe == true && hasGroups == 1) {
                // After subscribing to a channel with groups, a progress dialog is shown and the
                // filter request is sent instead of navigating here. Every other case goes
                // straight to the home screen through openHomeSubscribed.
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(getActivity());
                progressDialog.setOnCancelListener(new CancelListener(this));
                progressDialog.setMessage(getString(R.string.loading_alert));
                progressDialog.show();
                sendFilterRequest();
            } else {
                openHomeSubscribed();
            }
        }

        /**
         * Tints the progress spinner dark blue and runs sendSubscription. Any exception unlocks
         * orientation and returns false; otherwise the result is true.
         */
        final boolean tryStartSubscription(boolean subscribe) {
            try {
                ProgressBar pd = (ProgressBar) rootView.findViewById(R.id.f_sub_progress);
                Drawable wrappedDrawable = pd.getIndeterminateDrawable();
                wrappedDrawable.setColorFilter(getResources().getColor(R.color.darkblue), PorterDuff.Mode.SRC_IN);
                sendSubscription(subscribe);
                return true;
            } catch (Exception ex) {
                prefs.setOrientationLock(getActivity(), false);
            }
            return false;
        }

        /**
         * Subscribing checks for an intro first. With hasIntro 1 and no form id, it asks for free
         * text under the introText title; with a form id, it shows the intro form dialog. Without
         * an intro, and for unsubscribing, it goes straight to tryStartSubscription.
         */
        final void dispatchSubscription(boolean subscribe) {
            if (subscribe) {
                //check is Introduction form filling is required
                if (hasIntro == 1) {
                    if (introFormId == 0) {
                        final EditText input = new EditText(getActivity());
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        builder.setTitle(introText);
                        builder.setView(input);
                        builder.setPositiveButton(R.string.pwd_ok, new SendMessageClickListener(this, input));
                        builder.setNegativeButton("Cancel", new RefreshClickListener2(this));
                        builder.show();
                    } else showIntroDialog(true);
                } else {
                    tryStartSubscription(true);
                }
            } else {
                tryStartSubscription(false);
            }
        }

        /**
         * Shows the form HTML stored by loadIntroForm for formId and channelId, passing the
         * subscribe flag into the callback.
         */
        void showIntroDialog(boolean subscribe) {
            IntroFormDialog introDialog = new IntroFormDialog();
            introDialog.showForm(getFragmentManager(), "", formHtmlBody, formId, channelId, new UrlEncodingCallback(this, subscribe));
        }

        /**
         * Opens the intro form as a separate screen with request code 24; onActivityResult encodes
         * the returned text and uses it to subscribe.
         */
        void openIntroForm() {
            Intent openIntroIntent = new Intent(getActivity(), IntroFormActivity.class);
            openIntroIntent.putExtra("introid", formHtmlBody);
            openIntroIntent.putExtra("formid", formId);
            openIntroIntent.putExtra("channelserverid", channelId);
            startActivityForResult(openIntroIntent, 24);

        }
    }
}
