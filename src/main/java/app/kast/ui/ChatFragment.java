/*
 * Builds and refreshes the page for one poll kast. onCreateView reads the kast bundle, keeps the
 * poll node and host, wires the link, map, chat and comment buttons, and starts a background
 * thread when a poll node is present. Broadcast receivers, registered through FormFragment's
 * register hooks, bring social, location and poll-result updates back to the page. The form page
 * calls in through WebBridge; its requests for media, code scans and locations leave fields such
 * as mediaFieldName, formKey and htmlBody set until an activity result (401, 1017, 1018) or a
 * permission answer (103 to 105) arrives. The static loading flag is shared by every poll page.
 */
package app.kast.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.ScannerActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.views.FormView;
import com.lanlatro.ufaconnect.views.LKTextProgressBar;

import app.feed.FormAsset;
import app.kast.core.net.request.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A poll kast of the kast pager (KastCategeory 2): its question and options with the share of
 * answers each option has got, which fill in with a short animation; tapping an option votes. The
 * results are fetched again from the poll's publish node when the page opens, and the page is
 * redrawn when new results arrive (LKPOLLRESULT). The reader can like, dislike or rate the kast,
 * and the author can update its form, whose page talks to the app through WebBridge.
 */
public class ChatFragment extends FormFragment {

    /**
     * Non-cancellable wait dialog; BackKeyListener gets its key events.
     */
    ProgressDialog dialog;
    /**
     * Bound to the activity's main looper, so work posted through it runs on the UI thread.
     */
    Handler handler;
    FormView formView;
    View attachView;

    // social state of the kast: isLdr 0 none, 1 liked, 2 disliked, 3 rated
    int isLdr;
    /**
     * Kept as text; "0" means the reader has not rated, which is what updateRatingLabels tests
     * for.
     */
    String myRating = "0";
    int peopleRated;
    IconButton likeButton;
    IconButton dislikeButton;
    IconTextView averageRatingView;
    IconButton myRatingButton;

    // form of the kast
    String formHtmlBody = "";
    /**
     * viewHtmlBody is the read-only rendering shown by default and after cancel; formHtmlBody is
     * the fillable form shown only in edit mode.
     */
    String viewHtmlBody = "";

    // media that the form page asked for
    String mediaFieldName = "";
    /**
     * Kept so that a grant of permission 103 can repeat the same media request, and passed to
     * setMediaFromGallery2 when the media comes back.
     */
    int mediaSourceKind;
    int mediaLimit;
    boolean cameraPending;

    // code scan that the form page asked for
    String formKey = "";
    /**
     * Passed as the first two arguments of callJsWith3Args when the scan returns, ahead of the
     * scanned format and value.
     */
    String formInput = "";
    /**
     * Decides what a grant of permission code 105 starts: the code scan when true, the camera
     * otherwise. It is cleared when the scan starts.
     */
    boolean submitPending;

    // location that the form page asked for: the callbacks for the two values
    String htmlBody = "";
    String htmlTitle = "";
    boolean awaitingLocation;
    /**
     * Snapshot of the kast and channel server ids taken when a location answer has to wait for an
     * update.
     */
    long locationKastId;
    long locationChannelId;

    /** Set while a page reads its poll, so a result broadcast waits for the read to finish. */
    static volatile boolean loading = false;

    /**
     * Created in onCreateView. The form, social and rating methods open their own MessageSender
     * instances instead of using this one.
     */
    MessageSender database;
    String modifiedOn = "";
    long userId;
    String pollNode = "";
    String pollHost = "";

    /**
     * Registered for LKPOLLRESULT in registerReceiver and removed in unregisterReceiver.
     */
    final BroadcastReceiver resultReceiver = new KastUpdateReceiver(this);

    {
        // this page's own download receivers, registered by FormFragment in place of the plain ones
        startedReceiver = new ItemProgressReceiver3(this);
        progressReceiver = new ItemProgressReceiver(this);
        successReceiver = new ItemDownloadReceiver(this);
        failedReceiver = new ItemRemovedReceiver(this);
    }

    /**
     * Parallel to RESULT_IDS: index i holds the views for option i + 1, so at most five options
     * are shown.
     */
    static final int[] OPTION_IDS = {R.id.f_poll_option1, R.id.f_poll_option2, R.id.f_poll_option3,
            R.id.f_poll_option4, R.id.f_poll_option5};
    static final int[] RESULT_IDS = {R.id.f_poll_result1, R.id.f_poll_result2, R.id.f_poll_result3,
            R.id.f_poll_result4, R.id.f_poll_result5};

    /**
     * One receiver serves both NewMsg and KAST_SOCIAL_INFO.
     */
    final BroadcastReceiver socialReceiver = new SocialMessageReceiver(this);
    final BroadcastReceiver locationReceiver = new LocationReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // The fragment must be created with arguments holding a long "kastID"; the whole page is
        // built from it.
        this.kastId = getArguments().getLong("kastID");
        this.savedState = savedInstance;
        this.rootView = inflater.inflate(R.layout.fragment_poll, parent, false);
        database = new MessageSender(getActivity());
        handler = new Handler(getActivity().getMainLooper());
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        // The dialog cannot be dismissed by the back key on its own, so back presses go to
        // BackKeyListener.
        dialog.setOnKeyListener(new BackKeyListener(this));
        userId = AppContext.instance.coreManager.userId;

        // Raised only around the stored read, and it is static, so it covers every open poll page
        // and is cleared before any binding begins.
        loading = true;
        setupKast(this.kastId, this.rootView);
        loading = false;
        // When the kast has no question, title keeps the value it already had.
        title = kast.getString("question", title);
        modifiedOn = kast.getString("createdon", "");
        pollNode = kast.getString("pollnode", "");
        pollHost = kast.getString("pollnodehost", "");
        loadContent();
        // The first showing animates the result bars; reloadKast passes the opposite flags, so the
        // bars jump straight to their new values.
        bindKast(kast, rootView, false, true);

        int linkType = kast.getInt("link_type");
        View linked = rootView.findViewById(R.id.f_mk_linked);
        // A link_type of 0 means nothing is linked. Any other value shows the link view and hands
        // the type, the link id (default "0") and the channel to KastClickListener.
        if (linkType != 0) {
            linked.setVisibility(View.VISIBLE);
            linked.setOnClickListener(new KastClickListener(this, linkType, kast.getString("link_id", "0"), kast.getLong("link_channel")));
        } else {
            linked.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.f_mk_chatbtn).setOnClickListener(new KastActivityClickListener2(this));
        rootView.findViewById(R.id.f_mk_commentsbtn).setOnClickListener(new CommentsClickListener(this));
        String latitude = kast.getString("lat", "");
        // An empty or "0" latitude hides the map button, even when a longitude is present; for
        // example, lat "0" with long "12.3" hides it.
        if (!latitude.isEmpty() && !latitude.equals("0")) {
            rootView.findViewById(R.id.f_poll_map).setOnClickListener(new MapClickListener2(this, latitude, kast.getString("long", "")));
        } else {
            rootView.findViewById(R.id.f_poll_map).setVisibility(View.GONE);
        }
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));

        // The background work starts only when the kast names a poll node, and it runs off the
        // main thread.
        if (!pollNode.isEmpty()) {
            new Thread(new ShowToastRunnable(this)).start();
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points at this kast while the page is in front and goes back to 0 on pause, so 0 means
        // no poll page is showing.
        AppContext.activeKastId = kastServerId;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.activeKastId = 0L;
    }

    @Override
    void registerReceiver() {
        super.registerReceiver();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        // Local broadcasts only. Registering socialReceiver twice adds both filters, and the
        // single unregister call below removes it from both.
        broadcasts.registerReceiver(socialReceiver, new IntentFilter("NewMsg"));
        broadcasts.registerReceiver(socialReceiver, new IntentFilter("KAST_SOCIAL_INFO"));
        broadcasts.registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        broadcasts.registerReceiver(resultReceiver, new IntentFilter("LKPOLLRESULT"));
    }

    @Override
    void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        broadcasts.unregisterReceiver(socialReceiver);
        broadcasts.unregisterReceiver(locationReceiver);
        broadcasts.unregisterReceiver(resultReceiver);
    }

    /** Reads the kast again and shows it anew, after the kast was updated. */
    void reloadKast() {
        setupKast(kastId, rootView);
        bindKast(kast, rootView, true, false);
    }

    /**
     * Loads the stored form: the form to fill in when the reader may edit it (an author, or the
     * editor named by number or e-mail), else its view. Parts that are not stored yet are
     * downloaded first, and the form is loaded once they arrive.
     */
    void loadFormData(int isForm, int editorType, String editorValue) {
        // The bridge is set before any HTML is loaded, so the first page already reaches this
        // fragment.
        formView.setCallBack(new WebBridge(this));
        Cursor cursor = new MessageSender(AppContext.instance).getFormByServerId(formServerId);
        String title = "";
        String thumbnailPath = "";
        String fieldsXml = "";
        boolean found = false;
        boolean complete = false;
        // Only the first stored row for the form id is used. With no row, the bodies stay as they
        // were and the page shows whatever viewHtmlBody holds.
        if (cursor.moveToFirst()) {
            found = true;
            formHtmlBody = cursor.getString(cursor.getColumnIndex("HtmlDataBody"));
            viewHtmlBody = cursor.getString(cursor.getColumnIndex("ViewHtmlDataBody"));
            fieldsXml = cursor.getString(cursor.getColumnIndex("XmlDataField"));
            title = cursor.getString(cursor.getColumnIndex("FormName"));
            thumbnailPath = cursor.getString(cursor.getColumnIndex("FormThumbnail"));
            // The form counts as complete only when the fields, the body and the view body have
            // all been downloaded.
            complete = cursor.getInt(cursor.getColumnIndex("FieldDownloadStatus")) != 0
                    && cursor.getInt(cursor.getColumnIndex("BodyDownloadStatus")) != 0
                    && cursor.getInt(cursor.getColumnIndex("ViewBodyDownloadStatus")) != 0;
        }
        cursor.close();
        // A download starts only for a stored form with missing parts while the network is up;
        // MatchingIdCallback receives the same arguments to load again afterwards. With no
        // network, the partial form is shown as stored.
        if (found && !complete && AppContext.instance.coreManager.ensureNetwork()) {
            Bundle assetBundle = new Bundle();
            assetBundle.putLong("formid", formServerId);
            assetBundle.putString("formhtml", formHtmlBody);
            assetBundle.putString("viewhtml", viewHtmlBody);
            assetBundle.putString("formfieldsxml", fieldsXml);
            assetBundle.putString("formname", title);
            assetBundle.putString("formthumbnail", thumbnailPath);
            new FormDownloader(assetBundle, new MatchingIdCallback(this, isForm, editorType, editorValue), getActivity());
            return;
        }
        // An author (authortype of 1 or more) may edit a form kast. Editor types 1 and 2 replace
        // that rule entirely: with type 2, a verified e-mail equal to editorValue, ignoring case,
        // grants editing even when isForm is 0, and a mismatch denies it even to the author.
        boolean editable = isForm == 1 && kast.getInt("authortype") >= 1;
        switch (editorType) {
            case 1:
                editable = AppContext.instance.coreManager.isMobileNoVerified == 1
                        && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.mobileNo);
                break;
            case 2:
                editable = AppContext.instance.coreManager.isEmailVerified
                        && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.userEmail);
                break;
        }
        // The view is always shown first, and the edit controls stay hidden until the edit button
        // is tapped.
        formView.loadHtml(viewHtmlBody, true);
        if (editable) {
            View editButton = rootView.findViewById(R.id.fki_bottomactionbtn);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new ButtonClickListener(this));
            rootView.findViewById(R.id.saveForm).setOnClickListener(new SubmitConfirmClickListener(this));
            rootView.findViewById(R.id.cancelForm).setOnClickListener(new ViewClickListener(this));
        }
        rootView.findViewById(R.id.formControls).setVisibility(View.GONE);
        // The long-click handler is attached only when mediaMode is 0.
        if (mediaMode == 0) {
            formView.attachLongClickHandler(getContext());
        }
    }

    /** The edit button opens the form for editing; cancel shows the form's view again. */
    void onViewClicked(int viewId) {
        // Any id other than cancelForm switches to edit mode. Blocking descendant focus in view
        // mode keeps the page's children from taking focus; edit mode lets the form's inputs take
        // it.
        if (viewId == R.id.cancelForm) {
            rootView.findViewById(R.id.formControls).setVisibility(View.GONE);
            ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            formView.loadHtml(viewHtmlBody, true);
        } else {
            ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            rootView.findViewById(R.id.formControls).setVisibility(View.VISIBLE);
            formView.loadHtml(formHtmlBody, true);
        }
    }

    /** Sends the updated form of the kast (type 46) and shows the form's view again. */
    void submitFormUpdate() throws UnsupportedEncodingException {
        // The form content is URL-encoded as UTF-8, so markup inside it cannot break the enclosing
        // message. UTF-8 is always supported, so the declared exception does not occur in
        // practice.
        String updateXml = "<lkkast><mtype>46</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>"
                + "<kastid>" + kastServerId + "</kastid>"
                + "<formid>" + formServerId + "</formid>"
                + "<formcontent>" + URLEncoder.encode(formXmlData, "UTF-8") + "</formcontent></lkkast>";
        // The update is queued rather than sent at once, and the page returns to view mode
        // whatever later happens to the message.
        AppContext.instance.coreManager.queueOutgoingMessage(updateXml, 46,
                "FORMUPDATE" + kast.getString("kastedby", "") + formServerId, true, "");
        viewUtils.showToast(getString(R.string.form_update_requested), Toast.LENGTH_SHORT);
        onViewClicked(R.id.cancelForm);
    }

    void toggleAttachPanel() {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
        attachView.setVisibility(attachView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Shows the like, dislike and rating buttons that the kast's social type asks for. */
    void bindSocialButtons() {
        Bundle social = new MessageSender(AppContext.instance).getSocialKastProperties(kastServerId);
        LinearLayout likeWrapper = (LinearLayout) rootView.findViewById(R.id.ll_like_dislike);
        LinearLayout ratingWrapper = (LinearLayout) rootView.findViewById(R.id.ll_rating);
        // Both rows are hidden first, so a kast with no social properties, or with a type outside
        // 1 to 6, shows neither.
        likeWrapper.setVisibility(View.GONE);
        ratingWrapper.setVisibility(View.GONE);
        if (social == null) {
            return;
        }
        likeButton = (IconButton) rootView.findViewById(R.id.ib_like);
        dislikeButton = (IconButton) rootView.findViewById(R.id.ib_dislike);
        averageRatingView = (IconTextView) rootView.findViewById(R.id.ib_average_rating);
        myRatingButton = (IconButton) rootView.findViewById(R.id.ib_my_rating);

        int socialType = social.getInt("socialType");
        isLdr = social.getInt("isLDR");
        myRating = social.getString("myRating", "0");
        String averageRating = social.getString("averageRating", "0");
        peopleRated = social.getInt("peopleRated");
        int likeCount = social.getInt("likeCount");
        int dislikeCount = social.getInt("dislikeCount");
        // The labels are set from the stored state first; the switch below may then override them
        // for types 5 and 6.
        updateSocialLabels(isLdr, likeCount, dislikeCount);
        updateRatingLabels(myRating, averageRating, peopleRated);

        // 1 like, 2 like and dislike, 3 and 4 rating (4 always with the average), 5 and 6 as 1 and
        // 2 with the counts shown before voting
        switch (socialType) {
            case 1:
            case 5:
                likeWrapper.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.GONE);
                if (socialType == 5 && isLdr == 0) {
                    updateSocialLabels(3, likeCount, dislikeCount);
                }
                break;
            case 2:
            case 6:
                likeWrapper.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.VISIBLE);
                if (socialType == 6 && isLdr == 0) {
                    updateSocialLabels(4, likeCount, dislikeCount);
                }
                break;
            case 3:
            case 4:
                ratingWrapper.setVisibility(View.VISIBLE);
                // Type 3 shows the average only after the reader has acted (isLdr not 0); type 4
                // always shows it.
                averageRatingView.setVisibility(socialType == 3 && isLdr == 0 ? View.GONE : View.VISIBLE);
                break;
        }
        // Listeners are set on all three buttons whatever the type, hidden ones included, and they
        // carry the counts read here.
        likeButton.setOnClickListener(new PageNavClickListener(this, likeCount, dislikeCount));
        dislikeButton.setOnClickListener(new NextPageClickListener(this, likeCount, dislikeCount));
        myRatingButton.setOnClickListener(new ChannelSubscribeClickListener(this, averageRating));
    }

    void updateSocialLabels(int state, int likeCount, int dislikeCount) {
        showSocialLabels(this, likeButton, dislikeButton, state, likeCount, dislikeCount);
    }

    /** Labels of the like and dislike buttons: 1 liked, 2 disliked, 3 and 4 counts before voting. */
    static void showSocialLabels(Fragment page, IconButton likeButton, IconButton dislikeButton, int state, int likeCount,
                                 int dislikeCount) {
        switch (state) {
            case 1:
                dislikeButton.setText(page.getString(R.string.not_selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(page.getString(R.string.selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            case 2:
                dislikeButton.setText(page.getString(R.string.selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(page.getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            case 3:
                likeButton.setText(page.getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            case 4:
                dislikeButton.setText(page.getString(R.string.not_selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(page.getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            default:
                dislikeButton.setText(page.getString(R.string.not_selected_dislike_icon) + " Dislike");
                likeButton.setText(page.getString(R.string.not_selected_like_icon) + " Like");
                break;
        }
    }

    void updateRatingLabels(String rating, String averageRating, int peopleRated) {
        if (!averageRating.equals("0")) {
            // Both values must be numeric text or "0", or parseDouble throws. The average is
            // rounded to one decimal: "3.46" gives round(34.6) = 35, then 3.5, shown as "3.5/5";
            // the reader's own "4.6" rounds to "5/5". Braces carry the icon with its colour and
            // size.
            averageRatingView.setText("{" + getString(R.string.given_rating_icon) + " #f59b43 20dp} "
                    + Math.round(Double.parseDouble(averageRating) * 10) / 10.0 + "/5\n"
                    + getString(R.string.user_icn) + " " + CountFormatter.format(peopleRated));
        } else {
            averageRatingView.setText("{" + getString(R.string.not_given_rating_icon) + " #f59b43 20dp}");
        }
        if (!rating.equals("0")) {
            myRatingButton.setText("{" + getString(R.string.given_rating_icon) + " #0A0A0A 20dp} " + Math.round(Double.parseDouble(rating)) + "/5\nYou");
        } else {
            myRatingButton.setText("{" + getString(R.string.not_given_rating_icon) + " #0A0A0A 20dp} Rate this");
        }
    }

    /** Sends a like (1), dislike (2) or rating (3, with the rating) of a kast (type 75) and keeps it. */
    void updateRatingOnServer(long serverKastId, int state, String rating) {
        // Only one of like, dislike and rating is ever non-zero. State 3 with rating "4.5" sends a
        // rating of 5 (Math.round rounds half up), while the unrounded "4.5" is stored locally.
        // For states 1 and 2 the rating is sent as 0, but the rating argument is still stored as
        // myRating.
        int like = state == 1 ? 1 : 0;
        int dislike = state == 2 ? 1 : 0;
        String ratingValue = state == 3 ? rating : "0";
        String statusXml = "<lkkast><mtype>75</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>"
                + "<kastid>" + serverKastId + "</kastid>"
                + "<like>" + like + "</like>"
                + "<dislike>" + dislike + "</dislike>"
                + "<rating>" + Math.round(Double.parseDouble(ratingValue)) + "</rating>"
                + "</lkkast>";
        // Queued under a key that holds only the kast id, not the choice.
        AppContext.instance.coreManager.queueOutgoingMessage(statusXml, 75, "UPDATE_SOCIAL" + serverKastId, true, "");
        Bundle rated = new Bundle();
        rated.putInt("isLDR", state);
        rated.putLong("serverkastid", serverKastId);
        rated.putString("myRating", rating);
        new MessageSender(getActivity()).updateSocialRating(1, rated);
        // The host screen hears "ANY.ISACTED" only when the context is a KastActivity; no data
        // goes with it.
        if (context instanceof KastActivity) {
            ((KastActivity) context).onResult("ANY.ISACTED", null);
        }
    }

    SharedPreferences values() {
        // One private preference file named "ChatFragment", shared by every instance of this page.
        return getActivity().getSharedPreferences("ChatFragment", Context.MODE_PRIVATE);
    }

    void setLocalKeyValue(String key, String value) {
        // commit writes synchronously, so the value is stored before the form page can ask for it
        // back.
        values().edit().putString(key, value).commit();
    }

    void deleteLocalKeyValue(String key) {
        values().edit().remove(key).commit();
    }

    /** Hands the value kept under fieldName ("" when none) back to the form page's callback. */
    void sendFormAnswer(String fieldName, String callback, String defaultValue, String requestId) {
        // The arguments go to the page's callback in this order: default value, field name, stored
        // value, request id.
        formView.callJsWith4Args(callback, defaultValue, fieldName, values().getString(fieldName, ""), requestId);
    }

    /** Picks media for the form page: 1 image, 2 video, 3 audio, 4 document. */
    void handleMediaSourceChoice(int type, int limit) {
        // The same fixed option array goes to both the chooser and its listener, whatever the
        // media type.
        CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        pickMedia(type, options, new PhotoOptionClickListener(this, options));
    }

    void openCamera() {
        // Request codes 1017 (camera) and 1018 (gallery) come back through onActivityResult and
        // pickedMediaPath.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1017);
    }

    void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    /** Starts the code scan that the form page asked for. */
    void submitPendingForm() {
        // Cleared first, so that a later grant of code 105 opens the camera instead of scanning
        // again.
        submitPending = false;
        startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 401);
    }

    /**
     * Answers the form page's location request with the current location when it is known;
     * otherwise the answer waits for the next location update (LocationReceiver).
     */
    void submitFormWithLocation() {
        // A missing notifier counts as an unknown location.
        LatLng current = AppContext.instance.notifier != null ? AppContext.instance.notifier.getCurrentLatLng() : null;
        if (current != null) {
            updateLocation(kastServerId, channelServerId, String.valueOf(current.latitude), String.valueOf(current.longitude));
        } else {
            // The server ids are saved now, so the late answer goes to the kast and channel that
            // asked, and the notifier is started to produce an update.
            awaitingLocation = true;
            locationKastId = kastServerId;
            locationChannelId = channelServerId;
            AppContext.instance.startNotifier();
        }
    }

    void updateLocation(long serverKastId, long serverChannelId, String lat, String lng) {
        // Calls the page function named by htmlBody with the location JSON and htmlTitle; the two
        // id parameters are not used here.
        formView.callJsWith2Args(htmlBody, locationJson(lat, lng), htmlTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is handled before the generic check below, so a cancelled or failed scan
        // still shows a toast. -1 is Activity.RESULT_OK.
        if (requestCode == 401) {
            if (resultCode == -1 && data != null) {
                formView.callJsWith3Args(formKey, formInput,
                        String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
            } else {
                viewUtils.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
            return;
        }
        if (resultCode != -1 || data == null) {
            return;
        }
        String path = pickedMediaPath(requestCode, data);
        // A result that gives no usable path is dropped without telling the page.
        if (path != null) {
            formView.setMediaFromGallery2(path, mediaSourceKind, mediaFieldName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If permissionGranted rejects the answer, nothing starts and the form page gets no reply.
        if (!permissionGranted(grantResults)) {
            return;
        }
        // Each code repeats the step that needed the permission; 105 is shared by the scan and the
        // camera, and submitPending decides between them.
        switch (requestCode) {
            case 103:
                handleMediaSourceChoice(mediaSourceKind, mediaLimit);
                break;
            case 104:
                submitFormWithLocation();
                break;
            case 105:
                if (submitPending) {
                    submitPendingForm();
                } else {
                    openCamera();
                }
                break;
        }
    }

    /**
     * Shows the poll: question, dates, whether answers stay anonymous, and each option with its
     * share of the answers. A poll that has been answered or has closed shows the results; the
     * bars fill in over a second when animate is set.
     */
    void bindKast(Bundle poll, View root, boolean refreshed, boolean animate) {
        ((TextView) root.findViewById(R.id.f_poll_Question)).setText(poll.getString("question", ""));
        TextView closesOn = (TextView) root.findViewById(R.id.f_poll_ClosedOn);
        closesOn.setText(getString(R.string.poll_closeon) + "-" + viewUtils.formatLocalTime(poll.getString("endson", "")));
        TextView note = (TextView) root.findViewById(R.id.f_poll_msg);
        // A non-anonymous poll warns in red that answers can be traced; an anonymous one shows its
        // note in blue.
        if (poll.getInt("isanonymous") == 0) {
            note.setText(getString(R.string.poll_traceback));
            note.setTextColor(Color.RED);
        } else {
            note.setText(getString(R.string.poll_anonymity));
            note.setTextColor(Color.BLUE);
        }

        // The total counts all five slots, including slots with no option text.
        long total = 0;
        for (int i = 1; i <= 5; i++) {
            total += poll.getLong("optioncount" + i);
        }
        // Voting stays open only while the reader has not taken part and the poll is still open;
        // after that the results show and the options take no clicks.
        boolean showResults = poll.getInt("isparticipated") == 1 || poll.getInt("ispollclosed") == 1;
        for (int i = 0; i < 5; i++) {
            String option = poll.getString("option" + (i + 1), "");
            TextView optionView = (TextView) root.findViewById(OPTION_IDS[i]);
            LKTextProgressBar resultBar = (LKTextProgressBar) root.findViewById(RESULT_IDS[i]);
            if (option.isEmpty()) {
                optionView.setVisibility(View.GONE);
                resultBar.setVisibility(View.GONE);
                continue;
            }
            optionView.setVisibility(View.VISIBLE);
            optionView.setText(option);
            optionView.setOnClickListener(showResults ? null : new PollOptionClickListener(this, poll.getLong("optionserverid" + (i + 1))));
            if (!showResults) {
                resultBar.setVisibility(View.GONE);
                continue;
            }
            long count = poll.getLong("optioncount" + (i + 1));
            // Integer division truncates, so counts 1, 1 and 1 give 33% each (99% in total). A
            // total of 0 shows 0% and avoids dividing by zero.
            int percent = total == 0 ? 0 : (int) (count * 100 / total);
            resultBar.setVisibility(View.VISIBLE);
            resultBar.setMax(100);
            resultBar.setText(percent + "% (" + count + ")");
            if (animate) {
                resultBar.setProgress(0);
                // The bar starts at 0, and the timer moves it to percent over 1000 ms in steps of
                // 10.
                new ProgressCountDownTimer(this, 1000, 10, resultBar, percent).start();
            } else {
                resultBar.setProgress(percent);
            }
        }
    }

    /** Sends the reader's vote for an option to the poll's address (URLPollSubmit); PollVoteCallback shows the answer. */
    void vote(long optionServerId) {
        try {
            // The command sent is {"_mob_command": "PollSubmitKastPoll", "MobParam": {deviceid,
            // kastid, channelid, optionid}}.
            JSONObject param = new JSONObject().put("deviceid", AppContext.instance.coreManager.deviceId)
                    .put("kastid", kastServerId).put("channelid", channelServerId).put("optionid", optionServerId);
            JSONObject request = new JSONObject().put("_mob_command", "PollSubmitKastPoll").put("MobParam", param);
            // Not a registration, so the request carries basic auth. With no file it goes as a
            // plain JSON body.
            ServerRequest submit = new ServerRequest(getActivity(), false, request.toString(), null, new PollVoteCallback(this));
            // Setting url sends the vote to the poll submit address instead of the server_url
            // preference.
            submit.url = AppContext.instance.coreManager.urlPollSubmit;
            submit.execute();
        } catch (JSONException e) {
            // A failure to build the JSON ends here with a toast, and nothing is sent.
            viewUtils.showToast(getString(R.string.error_went_wrong), Toast.LENGTH_SHORT);
        }
    }
}
