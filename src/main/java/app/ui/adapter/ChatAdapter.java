/*
 * Renders a chat thread into recycled ListView rows. getView sets currentMessage, works out
 * whether the row continues the previous sender's group, resets the row, and lays it out by side.
 * It then either shows system text or calls bindContent, which calls bindReply and picks the text,
 * image, audio or PDF view. The selected flag on each message is shared by toggleSelection,
 * highlightMessage, clearSelection, getSelectedMessages and the final highlight step in getView.
 * Each inflated row view owns one SwipeTouchListener, which is retargeted to the new message on
 * every rebind and drives swipe, share and reload.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.feed.ChatMessage;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.CircleTransform;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one row layout is ever inflated and no view types are declared, so any recycled view can be
 * bound to any message; that is why getView resets every optional view before binding.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * The message being bound. getView assigns it per row, and bindContent and bindReply read it
     * instead of taking a parameter, so they must run only after that assignment; a
     * ReplyClickListener also overwrites it when clicked.
     */
    public ChatMessage currentMessage;
    /**
     * Initialised before the constructor body runs, so AppContext.instance and its coreManager
     * must already exist when the adapter is built; the constructor reads profilePhotoMPath from
     * it straight away.
     */
    public DataStore core = AppContext.instance.coreManager;
    public Context context;
    /**
     * Never set by this class; the owner must assign it before any avatar click, swipe release,
     * highlight or scrollToLatest call, since all of those dereference it.
     */
    public KastChatActivity activity;
    public Typeface iconFont;
    public MediaHelper prefs;
    public ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * 10dp converted to pixels once in the constructor; every bubble margin and the media height
     * cap are multiples of it.
     */
    public int padding = 0;
    /**
     * Set only when the core's profilePhotoMPath is non-empty at construction, and not refreshed
     * afterwards; getView loads it as the user's own avatar.
     */
    public File cacheDir;
    int rowCount = 0;
    /**
     * Keyed by the row number stored in each inflated row's rowpos text, with one
     * SwipeTouchListener per physical row view. Entries are never removed, so it holds at most
     * rowCount listeners however many messages scroll past.
     */
    Map<String, SwipeTouchListener> touchListeners;

    /**
     * Creates a listener the first time a row key is seen; otherwise it retargets the existing one
     * to the new holder and message. Reusing it keeps gesture state such as swipeStage and
     * revealed across rebinds of the same view, and the message given here is the one shareMessage
     * acts on.
     */
    public void setTouchListener(String pos, ChatMessage message, ViewHolder holder) {
        SwipeTouchListener lctx = touchListeners.get(pos);
        if (lctx == null) {
            touchListeners.put(pos, new SwipeTouchListener(holder, message));
        } else {
            lctx.setHolder(holder, message);
        }
    }

    /**
     * The list is kept as given, not copied, so the caller's later changes to it appear once the
     * adapter is notified. Because the parameter is a raw ArrayList, it must hold only ChatMessage
     * elements, or reads in getView fail.
     */
    public ChatAdapter(Context context, ArrayList messages) {
        touchListeners = new HashMap<String, SwipeTouchListener>();

        if (!core.profilePhotoMPath.isEmpty()) {
            cacheDir = new File(core.profilePhotoMPath);
        }
        this.messages = messages;
        this.context = context;
        // The icon font asset is loaded once per adapter and applied to the two read icons each
        // time a row is inflated.
        iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        prefs = new MediaHelper(context);

        // applyDimension scales 10dp by the screen density. At density 2.0, padding is 20 px,
        // which gives a 40 px top margin for a group's first bubble and a 400 px height cap on
        // images.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }
    /**
     * Flips the selected flag of the message at position and paints sender to match. The flag is
     * what counts: getView repaints from it on the next bind, and getSelectedMessages collects it.
     */
    public void toggleSelection(int position, View sender) {
        messages.get(position).selected = !messages.get(position).selected;
        if (messages.get(position).selected) {
            // The LTGRAY call is overwritten straight away by the next colour.
            sender.setBackgroundColor(Color.LTGRAY);
            sender.setBackgroundColor(Color.parseColor("#7b8b74ff"));

        } else {
            // Colour 0 is fully transparent, which removes the highlight.
            sender.setBackgroundColor(0);
        }
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * Returns the message's own id instead of its position.
     */
    @Override
    public long getItemId(int position) {
        return messages.get(position).id;
    }

    /**
     * The order of the steps matters. The continuation check needs the neighbour before any view
     * work. The reset must come before the side layout and the systemType binding, because a
     * recycled row still shows whatever its last message turned on. The selection paint goes last,
     * so it is not overwritten.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        boolean isContinuation = false;
        currentMessage = messages.get(position);

        // A message continues a group when the one just above it has the same fromDid. A
        // continuation drops the header, pointer and photo and uses a smaller top margin. The
        // first row is never a continuation.
        if (position != 0) {
            //is this a continuation?
            ChatMessage pr = messages.get(position - 1);
            // A null entry just above starts a new group. fromDid must be non-null on the previous
            // message, since equals is called on it. Example: for senders A, A, B, the row at
            // position 1 is a continuation and the row at position 2 is not.
            if (pr != null) {
                isContinuation = pr.fromDid.equals(currentMessage.fromDid);
            }
        }

        // A row is inflated only when the ListView has no view to recycle; otherwise all child
        // views come from the holder saved in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater messageInflater = (LayoutInflater) LayoutInflater.from(context);
            int rid = R.layout.chat_msgitem;

            int parentid = parent.getId();

            // Inflating against parent with attachToRoot false gives the row layout params of the
            // parent's type without adding it, because the ListView adds the returned view itself.
            convertView = messageInflater.inflate(rid, parent, false);

            holder.contentHeader = convertView.findViewById(R.id.fp_chatcontheader);

            holder.photoLeft = convertView.findViewById(R.id.photoleft);
            holder.photoRight = convertView.findViewById(R.id.photoright);
            holder.msgMediaPlayer = convertView.findViewById(R.id.cp_msg_mediaplayer);

            holder.leftPointer = (IconTextView) convertView.findViewById(R.id.cp_leftpointer);
            holder.rightPointer = (IconTextView) convertView.findViewById(R.id.cp_rightpointer);

            holder.creatorPhotoRight = (ImageView)convertView.findViewById(R.id.cp_creatorPhotoright);
            holder.creatorPhotoLeft = (ImageView)convertView.findViewById(R.id.cp_creatorPhotoleft);

            holder.creatorPhotoFaRight = (IconTextView)convertView.findViewById(R.id.cp_creatorPhoto_faright);
            holder.creatorPhotoFaLeft = (IconTextView)convertView.findViewById(R.id.cp_creatorPhoto_faleft);

            holder.isRead = (IconTextView) convertView.findViewById(R.id.cp_isread);
            holder.isReadHeader = (IconTextView) convertView.findViewById(R.id.cp_isread_hdr);
            // The font is set only at inflation, and recycled rows keep it, so it is not set again
            // on later binds.
            holder.isRead.setTypeface(iconFont);
            holder.isReadHeader.setTypeface(iconFont);

            holder.deliveryStatus = (IconTextView) convertView.findViewById(R.id.cp_delvstatus);
            holder.creatorName = (TextView) convertView.findViewById(R.id.cp_creatorName);
            holder.creatorPhoneNo = (TextView) convertView.findViewById(R.id.cp_creatorPhoneNo);

            holder.hoursAgo = (TextView) convertView.findViewById(R.id.cp_hrsago);
            holder.msgText = (TextView) convertView.findViewById(R.id.cp_msgtext);

            holder.content = convertView.findViewById(R.id.cp_chatcontent);
            holder.imagePlayerView = convertView.findViewById(R.id.image_player);
            holder.audioPlayerView = convertView.findViewById(R.id.audio_player);
            holder.pdfPlayerView = convertView.findViewById(R.id.pdf_player);
            holder.replyFrom = (TextView) convertView.findViewById(R.id.rplyfrm);
            holder.replyText = (TextView) convertView.findViewById(R.id.rplytxt);
            holder.replyMedia = (ImageView) convertView.findViewById(R.id.rplymedia);
            holder.replyMediaText = (IconTextView) convertView.findViewById(R.id.rplymediatxt);
            holder.replyMediaType = (IconTextView) convertView.findViewById(R.id.rpl_media_type);
            holder.replyBody = convertView.findViewById(R.id.txtbdy);
            holder.deleteMsg = (IconTextView) convertView.findViewById(R.id.deletemsg);
            holder.visibleRow = convertView.findViewById(R.id.visiblerow);
            holder.hiddenRowLeft = convertView.findViewById(R.id.hiddenrow_left);
            holder.hiddenRowRight = convertView.findViewById(R.id.hiddenrow_right);
            holder.doShare = (IconTextView)convertView.findViewById(R.id.doshare);
            holder.doDelete = (IconTextView)convertView.findViewById(R.id.dodelete);
            holder.shareTitle = (TextView)convertView.findViewById(R.id.sharetitle);
            holder.deleteTitle = (TextView)convertView.findViewById(R.id.deletetitle);
            // rowCount numbers each newly inflated row view, starting at 1. It is never
            // decremented, so each inflated view keeps a unique key into touchListeners.
            rowCount++;
            holder.rowPosition = (TextView)convertView.findViewById(R.id.rowpos);
            holder.rowPosition.setText(Integer.toString (rowCount));
            // The holder is stored in the view's tag so that a recycled row skips all of the
            // findViewById lookups above.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener key is the row number written into the recycled view's hidden rowpos text
        // when it was inflated. Listeners are therefore shared per physical row view, not per
        // message, and rebinding only swaps the holder and message they act on.
        setTouchListener(holder.rowPosition.getText().toString(), currentMessage, holder);
        //reset things
        holder.photoLeft.setVisibility(View.GONE);
        holder.photoRight.setVisibility(View.GONE);

        holder.creatorPhotoLeft.setVisibility(View.GONE);
        holder.creatorPhotoFaLeft.setVisibility(View.GONE);

        holder.creatorPhotoRight.setVisibility(View.GONE);
        holder.creatorPhotoFaRight.setVisibility(View.GONE);

        holder.leftPointer.setVisibility(View.GONE);
        holder.rightPointer.setVisibility(View.GONE);
        holder.msgText.setVisibility(View.GONE);
        holder.msgMediaPlayer.setVisibility(View.GONE);
        // deliveryStatus and both read icons reset to INVISIBLE rather than GONE, so they keep
        // their space in the layout while hidden.
        holder.deliveryStatus.setVisibility(View.INVISIBLE);
        holder.isRead.setVisibility(View.INVISIBLE);
        holder.isReadHeader.setVisibility(View.INVISIBLE);
        holder.imagePlayerView.setVisibility(View.GONE);
        holder.audioPlayerView.setVisibility(View.GONE);
        holder.pdfPlayerView.setVisibility(View.GONE);
        holder.replyFrom.setVisibility(View.GONE);
        holder.replyText.setVisibility(View.GONE);
        holder.replyMedia.setVisibility(View.GONE);
        holder.replyMediaText.setVisibility(View.GONE);
        holder.replyMediaType.setVisibility(View.GONE);
        holder.replyBody.setVisibility(View.GONE);
        //
        RelativeLayout.LayoutParams visibleParam = (RelativeLayout.LayoutParams) holder.visibleRow.getLayoutParams();
        // Undoes any swipe offset left on a recycled row, so a reused view never shows up half
        // slid.
        visibleParam.rightMargin = 0;
        visibleParam.leftMargin = 0;
        // visibleRow is the only part a swipe moves. Writing its params back applies the zeroed
        // margins and requests a new layout of the row.
        holder.visibleRow.setLayoutParams(visibleParam);
        // Clears any previous listener before attaching the one for this recycled row.
        convertView.setOnTouchListener (null);
        convertView.setOnTouchListener (touchListeners.get(holder.rowPosition.getText().toString()));
        //
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();

        // fromMe == 0 lays the bubble out to the right of the left photo column. Any other value
        // is treated as the user's own message.
        if (currentMessage.fromMe == 0) {//from Others
            // A recycled row may still hold the LEFT_OF rule from an earlier binding, so it is
            // cleared before RIGHT_OF is added.
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.photoleft);
            holder.deliveryStatus.setVisibility(View.INVISIBLE);

            if (!isContinuation) {
                // Margins are given as left, top, right, bottom. With padding 20 px, a group's
                // first bubble gets 20, 40, 20 and 0.
                params.setMargins(padding, padding * 2, padding, 0);
                holder.content.setLayoutParams(params);

                holder.contentHeader.setVisibility(View.VISIBLE);
                holder.isReadHeader.setVisibility(View.VISIBLE);

                holder.leftPointer.setVisibility(View.VISIBLE);
                holder.photoLeft.setVisibility(View.VISIBLE);

                // creatorPhotoUrl must be non-null. An empty URL shows the icon placeholder
                // instead of a photo.
                if (!currentMessage.creatorPhotoUrl.isEmpty()) {
                    holder.creatorPhotoLeft.setVisibility(View.VISIBLE);
                    holder.creatorPhotoLeft.setOnClickListener(null);
                    // Tapping the avatar opens a one-to-one chat only when the creator's role is
                    // not 5 and the config string is "1". Otherwise no listener is attached,
                    // because the one from the previous binding was removed just above.
                    if(currentMessage.creatorRole != 5){
                        if (context.getString(R.string.config_enable_onetoone_chat).equals("1")) {
                            holder.creatorPhotoLeft.setOnClickListener(new ReplyClickListener(position));
                        }
                    }
                    // Clearing the bitmap first stops a recycled row from showing the previous
                    // sender's photo while the new one loads.
                    holder.creatorPhotoLeft.setImageBitmap(null);
                    // Avatar loading depends on connection mode. Mode 1 skips the disk cache and
                    // disables the image-request flag. Mode 2 does the same only when the
                    // auto-download mode is "3G" or "4G". Every other case caches the result.
                    if (this.core.getConnectionType() == 1) {
                        com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                                .load(currentMessage.creatorPhotoUrl);
                        req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                        req.skipMemoryCache(false);
                        // The same CircleTransform is applied in every branch, so the branches
                        // differ only in their cache settings.
                        req.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                        req.into(holder.creatorPhotoLeft);
                    } else if (this.core.getConnectionType() == 2) {
                        String kastAutoDnLoad = core.getNetworkGeneration();
                        // This compares by reference with ==, so only string instances identical
                        // to these literals match.
                        if (kastAutoDnLoad == "3G" ||
                                kastAutoDnLoad == "4G")
                        {
                            com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                                    .load(currentMessage.creatorPhotoUrl);
                            req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                            req.skipMemoryCache(false);
                            req.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                            req.into(holder.creatorPhotoLeft);
                        }else{
                            com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                                    .load(currentMessage.creatorPhotoUrl);
                            // With RESULT, Glide stores the transformed image on disk, so later
                            // binds of the same URL can read it from there.
                            req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
                            req.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                            req.into(holder.creatorPhotoLeft);
                        }
                    }
                    else{
                        com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                                .load(currentMessage.creatorPhotoUrl);
                        req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
                        req.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                        req.into(holder.creatorPhotoLeft);
                    }
                } else {
                    // With no photo URL, the placeholder icon gets the same one-to-one click rule
                    // as the photo, after any earlier listener has been cleared.
                    holder.creatorPhotoFaLeft.setVisibility(View.VISIBLE);
                    holder.creatorPhotoFaLeft.setOnClickListener(null);
                    if (currentMessage.creatorRole != 5) {
                        if (context.getString(R.string.config_enable_onetoone_chat).equals("1")) {
                            holder.creatorPhotoFaLeft.setOnClickListener(new ReplyClickListener(position));
                        }
                    }
                }

            } else {
                // A continuation keeps the side margins but has no top margin, so it sits right
                // under the previous bubble. photoLeft is INVISIBLE rather than GONE, so the
                // bubble keeps the same indent as the first bubble of the group.
                params.setMargins(padding, 0, padding, 0);
                holder.content.setLayoutParams(params);

                holder.contentHeader.setVisibility(View.GONE);
                holder.isRead.setVisibility(View.VISIBLE);

                holder.leftPointer.setVisibility(View.GONE);
                holder.deliveryStatus.setVisibility(View.INVISIBLE);
                holder.photoLeft.setVisibility(View.INVISIBLE);
            }

        } else { //from me
            // This mirrors the other side: the RIGHT_OF rule left from an earlier binding is
            // cleared, and the bubble is placed left of the right photo column.
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.LEFT_OF, R.id.photoright);
            if (!isContinuation) {
                params.setMargins(padding, padding * 2, padding, 0);
                holder.content.setLayoutParams(params);

                holder.contentHeader.setVisibility(View.VISIBLE);
                holder.isReadHeader.setVisibility(View.VISIBLE);

                holder.rightPointer.setVisibility(View.VISIBLE);
                holder.photoRight.setVisibility(View.VISIBLE);

                // Your own avatar loads from cacheDir, which the constructor sets only when
                // ownPhotoPath is non-empty. This check uses ownPhotoName instead.
                if (!core.profilePhotoUrl.isEmpty()) {
                    holder.creatorPhotoRight.setVisibility(View.VISIBLE);
                    holder.creatorPhotoRight.setImageBitmap(null);
                    // The user's own photo comes from cacheDir, a local file, with both Glide
                    // caches skipped, so every bind rereads the file and a new picture at the same
                    // path appears instead of a stale copy.
                    com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                            .load(cacheDir);
                    req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    req.skipMemoryCache(true);

                    req.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                    req.into(holder.creatorPhotoRight);

                } else {
                    holder.creatorPhotoFaRight.setVisibility(View.VISIBLE);
                }

            } else {
                params.setMargins(padding, 0, padding, 0);
                holder.content.setLayoutParams(params);

                holder.contentHeader.setVisibility(View.GONE);
                holder.isRead.setVisibility(View.VISIBLE);

                holder.rightPointer.setVisibility(View.GONE);
                // photoRight is INVISIBLE rather than GONE, so a continuation bubble stays aligned
                // with the group's first bubble on the right.
                holder.photoRight.setVisibility(View.INVISIBLE);
            }

            // Only the user's own rows show a delivery mark; rows from others keep it INVISIBLE
            // from the reset.
            holder.deliveryStatus.setVisibility(View.VISIBLE);

            // The delivery status picks the icon and colour. 0 shows an hourglass, 1 a grey check,
            // 2 a green check, 3 a red check and 4 a green double check. Any other value leaves
            // the text from the view's previous binding.
            switch (currentMessage.deliveryStatus) {
                case 0:
                    holder.deliveryStatus.setText("{fa-hourglass-half 12dp}");
                    holder.deliveryStatus.setTextColor(Color.parseColor("#66000000"));
                    break;
                case 1:
                    holder.deliveryStatus.setText("{mdi-check 20dp}");
                    holder.deliveryStatus.setTextColor(Color.parseColor("#66000000"));
                    break;
                case 2:
                    holder.deliveryStatus.setText("{mdi-check 20dp}");
                    holder.deliveryStatus.setTextColor(Color.parseColor("#00EE00"));
                    break;
                case 3:
                    holder.deliveryStatus.setText("{mdi-check 20dp}");
                    holder.deliveryStatus.setTextColor(Color.RED);
                    break;
                case 4:
                    holder.deliveryStatus.setText("{mdi-check-all 20dp}");
                    holder.deliveryStatus.setTextColor(Color.parseColor("#00EE00"));
                    break;
                default:
                    break;
            }
        }

        // set creator title msg
        holder.creatorName.setText(currentMessage.creatorName);

        // mask the middle of the phone number
        String toMask = currentMessage.creatorPhone;
        // Masks the middle of the phone number and keeps the first 4 and last 2 characters. With
        // "+15551234567" the middle "551234" becomes "XXXXXX", giving "+155XXXXXX67". The regex
        // matches only lowercase letters and digits, so "+", spaces and capitals pass through
        // unchanged. A number not verified yet ("" or "+") is shown as it is.
        if (toMask.length() >= 6) {
            // creatorPhone must be non-null. Example: "abcdefghij" (10 characters) gives the
            // middle substring(4, 8), "efgh", which becomes "XXXX", and the result is
            // "abcdXXXXij". With exactly 6 characters the middle is empty, so nothing is masked.
            toMask = toMask.substring(4,toMask.length() -2);
            String regex = "[[a-z][0-9]]";
            toMask = toMask.replaceAll(regex,"X");

            toMask = currentMessage.creatorPhone.substring (0, 4) + toMask + currentMessage.creatorPhone.substring(currentMessage.creatorPhone.length() -2,currentMessage.creatorPhone.length());
        }

        holder.creatorPhoneNo.setText(toMask);

        // isRead 0 gets one colour and any other value gets the other. Both icons are coloured,
        // but only one is visible per row: the header icon for a group's first message, the inline
        // icon for a continuation.
        if (currentMessage.isRead == 0) {
            holder.isRead.setTextColor(Color.parseColor("#cb95d922"));
            holder.isReadHeader.setTextColor(Color.parseColor("#cb95d922"));
        } else {
            holder.isRead.setTextColor(Color.parseColor("#33000000"));
            holder.isReadHeader.setTextColor(Color.parseColor("#33000000"));
        }

        // creatorRole 1 colours the name and phone red. Every other role sets them back to the
        // default, which a recycled row needs.
        if (currentMessage.creatorRole == 1) {
            holder.creatorPhoneNo.setTextColor(Color.RED);
            holder.creatorName.setTextColor(Color.RED);
        } else {
            holder.creatorPhoneNo.setTextColor(Color.parseColor("#66000000"));
            holder.creatorName.setTextColor(Color.parseColor("#66000000"));
        }

        holder.hoursAgo.setText(core.formatMessageTime(currentMessage.createdAt));

        // System types 1 to 3 render as plain text with the system background and no pointer.
        // Every other type binds full content, including replies, deletion and media.
        switch (currentMessage.systemType) {
            case 1:
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(currentMessage.text);
                holder.content.setBackgroundResource(R.drawable.chatmsgbgsys);
                if (currentMessage.fromMe == 1) {
                    // Each system branch gives the placeholder on the message's side the system
                    // circle, and the default branch sets its own drawable there, so a rebound row
                    // does not keep the other kind.
                    holder.creatorPhotoFaRight.setBackgroundResource(R.drawable.circle_chat_photosys);
                    holder.rightPointer.setVisibility(View.GONE);
                } else {
                    holder.leftPointer.setVisibility(View.GONE);
                    holder.creatorPhotoFaLeft.setBackgroundResource(R.drawable.circle_chat_photosys);
                }

                break;
            case 2:
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(currentMessage.text);
                holder.content.setBackgroundResource(R.drawable.chatmsgbgsys);
                if (currentMessage.fromMe == 1) {
                    holder.rightPointer.setVisibility(View.GONE);
                    holder.creatorPhotoFaRight.setBackgroundResource(R.drawable.circle_chat_photosys);
                } else {
                    holder.leftPointer.setVisibility(View.GONE);
                    holder.creatorPhotoFaLeft.setBackgroundResource(R.drawable.circle_chat_photosys);
                }

                break;

            case 3:
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(currentMessage.text);
                holder.content.setBackgroundResource(R.drawable.chatmsgbgsys);
                if (currentMessage.fromMe == 1) {
                    holder.rightPointer.setVisibility(View.GONE);
                    holder.creatorPhotoFaRight.setBackgroundResource(R.drawable.circle_chat_photosys);
                } else {
                    holder.leftPointer.setVisibility(View.GONE);
                    holder.creatorPhotoFaLeft.setBackgroundResource(R.drawable.circle_chat_photosys);
                }


                break;

            default:
                // bindContent runs before the bubble background is chosen. It decides which text,
                // media, reply and deleted-notice views show, using the currentMessage set at the
                // top of getView.
                bindContent(holder, convertView);
                if (currentMessage.fromMe == 1) {
                    holder.rightPointer.setTextColor(Color.parseColor("#CDEEEE"));
                    holder.content.setBackgroundResource(R.drawable.chatmsgbgmine);
                    // The rule is added without setLayoutParams. It takes effect on the next
                    // layout pass and is never removed when the row is recycled.
                    RelativeLayout.LayoutParams msgPhoneparams = (RelativeLayout.LayoutParams) holder.creatorPhoneNo.getLayoutParams();
                    msgPhoneparams.addRule (RelativeLayout.LEFT_OF, R.id.cp_rightpointer);
                    holder.creatorPhotoFaRight.setBackgroundResource(R.drawable.circle_chat_photomine);
                    holder.creatorPhotoRight.setBackgroundResource(R.drawable.circle_chat_photomine_whitbd);
                } else {
                    // Rows from others get the clickable circle drawable on both the photo and the
                    // placeholder, the same two views that may carry the one-to-one click
                    // listener.
                    holder.leftPointer.setTextColor(Color.WHITE);
                    holder.content.setBackgroundResource(R.drawable.chatmsgbg);
                    holder.creatorPhotoFaLeft.setBackgroundResource(R.drawable.circle_chat_photo_clickable);
                    holder.creatorPhotoLeft.setBackgroundResource(R.drawable.circle_chat_photo_clickable);
                }
                break;

        }

        // The selected highlight is reapplied on each bind, because recycled views keep their old
        // background.
        if (messages.get(position).selected) {
            convertView.setBackgroundColor(Color.LTGRAY);
            convertView.setBackgroundColor(Color.parseColor("#7b8b74ff"));
        } else {
            convertView.setBackgroundColor(0x00000000);
        }
        return convertView;
    }

     /**
      * Toggles the selection of the message at idx, scrolls the list to it, and schedules an
      * automatic reset. view is the row to paint, for example one returned by getViewAtPosition
      * for the same index.
      */
     public void highlightMessage(final int idx, final View view) {

         // idx is -1 when indexOfMessage found no match. That case only shows a toast.
         if (idx != -1) {
            // idx must be a valid index into messages; -1 is the only out-of-range value checked.
            messages.get(idx).selected = !messages.get(idx).selected;
            if (messages.get(idx).selected) {
                view.setBackgroundColor(Color.LTGRAY);
                view.setBackgroundColor(Color.parseColor("#7b8b74ff"));
            } else {
                view.setBackgroundColor(0);
                // Deselecting also clears the selected flag of every other message, not just this
                // one.
                clearSelection();
            }


            //this selects the message under consideration
            activity.messageList.setSelection(idx);

            // The highlight clears itself after 1.5 seconds, and the selection with it.
            new Handler().postDelayed(new HighlightResetTask(this, view, idx), 1500);


        } else {
            AppContext.instance.coreManager.showToast ("This message does not exist", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Swaps newMessage in wherever the id matches, without notifying the adapter, so rows redraw
     * only after notifyDataSetChanged. The selected flag of a replaced entry is lost unless
     * newMessage carries it.
     */
    public void replaceMessage (ChatMessage newMessage) {
        if(messages == null) {
            messages = new ArrayList<>();
            messages.add(newMessage);
        }
        else {
            // Replaces every entry with the same id in place, keeping its position. Walking
            // backwards keeps the indices valid. If no entry has this id, nothing is added.
            for(int i=messages.size() -1; i >= 0;i--)
            {
                if(messages.get(i).id == newMessage.id) {
                    messages.remove(i);
                    messages.add(i, newMessage);
                }
            }
        }

    }

    /**
     * Fills the bubble body of a non-system message. It shows the reply block when the
     * enable_chat_reply string is "1", then a deleted notice, or, only when deleteStatus is 0, the
     * text or media for mediaType 0 to 5. view is the whole row and is passed on to the media
     * views and to bindReply.
     */
    protected void bindContent(ViewHolder holder, View view) {
        if(context.getResources().getString(R.string.enable_chat_reply).equals("1")) {
            holder.replyBody.setVisibility(View.VISIBLE);
            bindReply(holder, view);
        }else {
            holder.replyBody.setVisibility(View.GONE);
        }

        // deleteStatus 1 and 3 mean deleted by an admin, 2 means deleted by the named user, and 0
        // means not deleted. Media is bound only for status 0.
        if ((currentMessage.deleteStatus == 1) || (currentMessage.deleteStatus == 3)) {
            holder.deleteMsg.setVisibility(View.VISIBLE);
            holder.deleteMsg.setText("{fa-ban} Deleted by admin");
            holder.audioPlayerView.setVisibility(View.GONE);
            holder.msgMediaPlayer.setVisibility(View.GONE);
            holder.imagePlayerView.setVisibility(View.GONE);
            holder.pdfPlayerView.setVisibility(View.GONE);
        } else if (currentMessage.deleteStatus == 2) {
            holder.deleteMsg.setVisibility(View.VISIBLE);

            String toMask = currentMessage.deletedBy;
            // Masks characters from length-10 up to length-3 of deletedBy and keeps everything
            // before and the last 3. With 12 characters, positions 2 to 8 are masked. A shorter
            // deletedBy (a number not verified yet) is shown as it is.
            if (toMask.length() >= 10) {
                // Example: deletedBy "abcdefghijkl" (12 characters) gives the middle substring(2,
                // 9), "cdefghi", which becomes "XXXXXXX". The prefix "ab" and suffix "jkl" are
                // kept, giving "abXXXXXXXjkl". With exactly 10 characters the prefix is empty.
                toMask = toMask.substring(toMask.length() - 10,currentMessage.deletedBy.length() -3);
                String regex = "[[a-z][0-9]]";
                toMask = toMask.replaceAll(regex,"X");
                toMask = currentMessage.deletedBy.substring (0,currentMessage.deletedBy.length() -10) + toMask
                        + currentMessage.deletedBy.substring(currentMessage.deletedBy.length() -3,currentMessage.deletedBy.length());
            }

            String deleteContent = "{fa-ban} Deleted by " + toMask;
            holder.deleteMsg.setText(deleteContent);
            holder.audioPlayerView.setVisibility(View.GONE);
            holder.msgMediaPlayer.setVisibility(View.GONE);
            holder.imagePlayerView.setVisibility(View.GONE);
            holder.pdfPlayerView.setVisibility(View.GONE);
        } else {
            holder.deleteMsg.setVisibility(View.GONE);
        }


        // Content is bound only for undeleted messages. A deleteStatus outside 0 to 3 hides the
        // notice and shows nothing else, because msgText and every player stay hidden from the
        // reset.
        if (currentMessage.deleteStatus == 0) {
            holder.deleteMsg.setVisibility(View.GONE);
            // mediaType 0 is plain text; 1, 2 and 5 use the image player, 3 the audio player and 4
            // the PDF view. Any other type leaves every content view hidden.
            switch (currentMessage.mediaType) {
                case 0:
                    holder.msgText.setVisibility(View.VISIBLE);
                    holder.msgText.setText(currentMessage.text);
                    break;
                case 1:

                    // Each media case shows the shared media container plus exactly one of the
                    // image, audio and PDF views and hides the other two, so a recycled row never
                    // keeps a second player visible.
                    holder.audioPlayerView.setVisibility(View.GONE);
                    holder.msgMediaPlayer.setVisibility(View.VISIBLE);
                    holder.imagePlayerView.setVisibility(View.VISIBLE);
                    holder.pdfPlayerView.setVisibility(View.GONE);

                    // A new params object is built on each bind, full width with content height,
                    // so no rule from an earlier layout carries over to the image.
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                    ImageView msgImage = (ImageView)holder.msgMediaPlayer.findViewById(R.id.ip_Msgimage);
                    msgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The maximum height is 20 × 10dp, which is 200dp.
                    msgImage.setMaxHeight(padding * 20);
                    msgImage.setLayoutParams(layoutParams);

                    // Local files live under the app's private files dir at
                    // LK/Chat/<chatId>/<fileName>. Audio, PDF and type 5 use the same path form,
                    // while video looks for a pv<id> preview in the same folder.
                    String picMedia = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/" + currentMessage.fileName;
                    MediaItemView mediaItemView = new MediaItemView(context, view, picMedia);
                    mediaItemView.setFavoriteVisible(false);
                    mediaItemView.linkEnabled = false;
                    mediaItemView.bindChatMessage(currentMessage);


                    break;
                case 2:


                    holder.msgMediaPlayer.setVisibility(View.VISIBLE);
                    holder.audioPlayerView.setVisibility(View.GONE);
                    holder.imagePlayerView.setVisibility(View.VISIBLE);
                    holder.pdfPlayerView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams2 =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                    ImageView msgImage2 = (ImageView)holder.msgMediaPlayer.findViewById(R.id.ip_Msgimage);

                    msgImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    msgImage2.setMaxHeight(padding * 20);
                    msgImage2.setLayoutParams(layoutParams2);

                    // The video preview lives at "pv<id>.jpeg". When that file is missing, the
                    // upper-case ".JPEG" spelling is used without checking that it exists.
                    String videoPrevFullpath = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/pv" + currentMessage.id + ".jpeg";

                    File checkFile = new File(videoPrevFullpath);
                    if(!(checkFile.exists())){
                        videoPrevFullpath = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/pv" + currentMessage.id + ".JPEG";
                    }

                    MediaItemView mediaItemView2 = new MediaItemView(context, view, videoPrevFullpath);
                    mediaItemView2.setFavoriteVisible(false);
                    mediaItemView2.linkEnabled = false;
                    mediaItemView2.bindChatMessage(currentMessage);

                    break;
                case 3:

                    holder.msgMediaPlayer.setVisibility(View.VISIBLE);
                    holder.imagePlayerView.setVisibility(View.GONE);
                    holder.audioPlayerView.setVisibility(View.VISIBLE);
                    holder.pdfPlayerView.setVisibility(View.GONE);

                    String audioMedia = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/" + currentMessage.fileName;

                    // When this message is the one the shared static player is playing, the new
                    // view resumes at the current position and play state instead of starting
                    // fresh.
                    if (AudioPlayerView.activePlayer != null && (currentMessage.id == AudioPlayerView.activePlayer.mediaItem.id)) {
                        // Both branches build the same view and differ only in how its state is
                        // bound. bindItemState reads the shared static mediaPlayer, which must be
                        // non-null whenever activePlayer is.
                        AudioPlayerView audioPlayerView = new AudioPlayerView(context, holder.audioPlayerView, audioMedia, 0);
                        audioPlayerView.bindItemState(AudioPlayerView.mediaPlayer.getCurrentPosition(), AudioPlayerView.mediaPlayer.isPlaying(), currentMessage);
                    } else {
                        AudioPlayerView audioPlayerView = new AudioPlayerView(context, holder.audioPlayerView, audioMedia, 0);
                        audioPlayerView.bindItem(currentMessage);
                    }
                    break;

                case 4:
                    holder.msgMediaPlayer.setVisibility(View.VISIBLE);
                    holder.imagePlayerView.setVisibility(View.GONE);
                    holder.audioPlayerView.setVisibility(View.GONE);
                    holder.pdfPlayerView.setVisibility(View.VISIBLE);

                    String pdfMedia = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/" + currentMessage.fileName;
                    PdfAttachmentView pdfAttachmentView = new PdfAttachmentView(context, holder.pdfPlayerView, pdfMedia);
                    pdfAttachmentView.bind(currentMessage);
                    break;

                // Type 5 binds exactly like type 1, through the image player with the same size
                // limits.
                case 5:
                    holder.audioPlayerView.setVisibility(View.GONE);
                    holder.msgMediaPlayer.setVisibility(View.VISIBLE);
                    holder.imagePlayerView.setVisibility(View.VISIBLE);
                    holder.pdfPlayerView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams3 =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                    ImageView msgImage3 = (ImageView)holder.msgMediaPlayer.findViewById(R.id.ip_Msgimage);
                    msgImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    msgImage3.setMaxHeight(padding * 20);
                    msgImage3.setLayoutParams(layoutParams3);

                    String fullPath = context.getFilesDir() + "/LK/Chat/" + currentMessage.chatId + "/" + currentMessage.fileName;
                    MediaItemView mediaItemView3 = new MediaItemView (context, view, fullPath);
                    mediaItemView3.setFavoriteVisible(false);
                    mediaItemView3.linkEnabled = false;
                    mediaItemView3.bindChatMessage(currentMessage);

            }

        }

    }

    /**
     * Clears only the flags. Rows already on screen keep their highlight until they are bound
     * again.
     */
    public void clearSelection() {

        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {

                messages.get(i).selected = false;
            }
        }

    }

    /**
     * Fills the quoted-reply block above the bubble text: who is quoted, a text or media preview,
     * and a click target. It also keeps the bubble at least as wide as the reply block.
     */
    private void bindReply(ViewHolder holder, View view) {

        //Get message view to be used for dynamic resizing,
        View chatBubble = view.findViewById(R.id.cp_chatcontent);

        //Get reply view to be set to dynamic with,
        View replyView = holder.replyBody;
        //set min width of message view not to be far from reply view
        if (chatBubble.getTag(R.id.cp_chatcontent) == null) {
            // The listener is stored as a tag on the bubble itself, so each row view registers it
            // once, and later binds of the same recycled view find the tag and skip adding
            // another.
            OnGlobalLayoutListener widthListener = new OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // A hidden reply block counts as width 0, which lets the bubble shrink back
                    // when the view is reused for a row without a reply.
                    int width = replyView.getVisibility() == View.VISIBLE ? replyView.getWidth() : 0;
                    // setMinimumWidth asks for a new layout, which runs this listener again
                    if (chatBubble.getMinimumWidth() != width) {
                        chatBubble.setMinimumWidth(width);
                    }
                }
            };
            chatBubble.setTag(R.id.cp_chatcontent, widthListener);
            chatBubble.getViewTreeObserver().addOnGlobalLayoutListener(widthListener);
        }

        // Becomes true only if a loaded message with the quoted uid was sent by the user; a quoted
        // message that is not in the current list counts as someone else's.
        boolean meTyping = false;

        String modifyName = holder.replyFrom.getText().toString().trim() ;
        String replyId = currentMessage.replyToId;


        // Finds the replied-to message by messageUid to decide whether the reply quotes the user's
        // own message. Only meTyping is used afterwards. If several match, any one with fromMe ==
        // 1 wins.
        for (int i = 0; i< messages.size(); i++){

            // Every message's messageUid must be non-null, since equals is called on it. A null
            // replyId simply matches nothing.
            if(messages.get(i).messageUid.equals(replyId)) {

                int kastTypeR = messages.get(i).mediaType;
                long kastIdR = messages.get(i).id;
                String kastMediaFN;

                if(!messages.get(i).fileName.isEmpty()) {
                    kastMediaFN = messages.get(i).fileName;
                }else{
                    kastMediaFN = messages.get(i).mediaUrl;
                }

                if (messages.get(i).fromMe == 1){
                    meTyping = true;
                }
            }

        }

        //check if message being replied to is typed,.
        //show user and not phone number
        if(meTyping) {
            // The name text and the margin bar share one colour: one pair for a quote of the
            // user's own message, another for anyone else's.
            holder.replyFrom.setText("You");
            holder.replyFrom.setTextColor(Color.parseColor("#FFA500"));
            view.findViewById(R.id.margin).setBackgroundColor(Color.parseColor("#FFA500"));
        }
        else{
            holder.replyFrom.setText(currentMessage.replyFromName);
            holder.replyFrom.setTextColor(Color.parseColor("#800080"));
            view.findViewById(R.id.margin).setBackgroundColor(Color.parseColor("#800080"));
        }

        // Attached on every bind, even when the block ends up GONE, which receives no touches. It
        // receives the adapter and the quoted uid.
        view.findViewById(R.id.txtbdy).setOnClickListener( new ItemClickListener(this, replyId));
        // A reply is shown only when replyToId is non-null, non-empty and not "0".
        if ((replyId != null) && (!replyId.isEmpty()) && (!replyId.equals("0"))) {

            holder.replyBody.setVisibility(View.VISIBLE);
            holder.replyFrom.setVisibility(View.VISIBLE);
            holder.replyText.setVisibility(View.VISIBLE);
            view.findViewById(R.id.margin).setVisibility(View.VISIBLE);

        } else {
            holder.replyFrom.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
            holder.replyBody.setVisibility(View.GONE);
            view.findViewById(R.id.margin).setVisibility(View.GONE);
        }

        // Opened and closed on every bind of a reply-enabled row, even for text replies and rows
        // that quote nothing, only to get the cache name of the quoted media.
        MessageSender kastsender = new MessageSender(context);


        String mediaCacheName = kastsender.getReplyMediaCacheName(currentMessage.replyToId);
        kastsender.close();


        // replyMediaType chooses the preview. 0 shows the quoted text; 1, 2 and 5 load a thumbnail
        // from LK/Chat/rplypv/<cache name>.jpeg; 3 and 4 show only a type icon and label.
        switch (currentMessage.replyMediaType) {

            case 0:
                holder.replyText.setVisibility(View.VISIBLE);
                holder.replyText.setText(currentMessage.replyText);
                break;
            case 1: //image

                    holder.replyMedia.setVisibility(View.VISIBLE);
                    holder.replyMediaText.setVisibility(View.VISIBLE);
                    holder.replyText.setVisibility(View.GONE);

                    holder.replyMediaText.setText("{fa-camera} Image");
                    String cachedPath = context.getFilesDir() + "/LK/Chat/rplypv/" + mediaCacheName + ".jpeg";
                    com.bumptech.glide.DrawableRequestBuilder req = Glide.with(context)
                            .load(cachedPath);
                    req.into(holder.replyMedia);
                    break;

            case 2: //video

                holder.replyMedia.setVisibility(View.VISIBLE);
                holder.replyMediaText.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.GONE);

                holder.replyMediaText.setText("{fa-video-camera} Video");
                String cachedPathVideo = context.getFilesDir() + "/LK/Chat/rplypv/" + mediaCacheName + ".jpeg";
                com.bumptech.glide.DrawableRequestBuilder req2 = Glide.with(context)
                        .load(cachedPathVideo);
                req2.into(holder.replyMedia);
                break;

            case 3:
                // For audio and pdf replies the thumbnail is turned on and then hidden again, and
                // the type icon is shown instead.
                holder.replyMedia.setVisibility(View.VISIBLE);
                holder.replyMediaText.setVisibility(View.VISIBLE);

                holder.replyMedia.setVisibility(View.GONE);
                holder.replyMediaType.setVisibility(View.VISIBLE);

                holder.replyText.setVisibility(View.GONE);
                holder.replyMediaText.setText("{fa-headphones} Audio");
                break;

            case 4:
                holder.replyMedia.setVisibility(View.VISIBLE);
                holder.replyMediaText.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.GONE);

                holder.replyMedia.setVisibility(View.GONE);
                holder.replyMediaType.setVisibility(View.VISIBLE);

                holder.replyMediaText.setText("{fa-file-pdf-o} Pdf");
                break;

            case 5:
                holder.replyMedia.setVisibility(View.VISIBLE);
                holder.replyMediaText.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.GONE);

                holder.replyMediaText.setText("{fa-map-marker} Location");
                String cachedPathIM = context.getFilesDir() + "/LK/Chat/rplypv/" + mediaCacheName + ".jpeg";
                com.bumptech.glide.DrawableRequestBuilder reqIM = Glide.with(context)
                        .load(cachedPathIM);
                reqIM.into(holder.replyMedia);

                break;

        }

    }

    /**
     * Appends at the end, so the message becomes the last row, and nothing is redrawn until the
     * adapter is notified. If the previous last message has the same fromDid, the new row binds as
     * a continuation.
     */
    public void addMessage (ChatMessage message) {
        if(messages == null) {
            messages = new ArrayList<ChatMessage>();
            messages.add(message);
        }
        else {
            messages.add(message);
        }
    }

    /**
     * Collects the selected messages in list order into a new array, which is empty rather than
     * null when nothing is selected.
     */
    public ChatMessage [] getSelectedMessages () {

        ArrayList <ChatMessage> selMsg = new ArrayList<>();
        for (ChatMessage message : messages) {
            if (message.selected) {
                selMsg.add(message);
            }
        }
        ChatMessage [] toReturn = new ChatMessage[selMsg.size()];

        for(int i =0 ; i< selMsg.size(); i++){
            toReturn[i] = selMsg.get(i);
        }

        return toReturn;
    }

    /**
     * Returns the index of the first message whose messageUid matches, or -1 when there is none or
     * the id is null.
     */
    public int indexOfMessage (String msgxNsid) {
        for (int i = 0; i< messages.size(); i++){

            if(msgxNsid != null) {
                // Every message's messageUid must be non-null, since equals is called on each one
                // until a match.
                if (messages.get(i).messageUid.equals(msgxNsid)) {
                    // identify the first occurence of the flagged message.
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * type is a list position, not a view type. -1 returns null, which matches the -1 that
     * indexOfMessage gives for a missing uid.
     */
    public View getViewAtPosition(int type, ListView newListView)
    {

        int firstListItemPosition = newListView.getFirstVisiblePosition();
        // The visible range comes from the first visible position plus the child count. A position
        // outside that range gets a freshly built view that is not attached to the list.
        int lastListItemPosition = firstListItemPosition + newListView.getChildCount() - 1;
        View childView;

        if (type != -1) {
            // When the list's adapter is this one, the off-screen branch calls getView with no
            // view to recycle. That inflates a new row, raises rowCount, adds a touchListeners
            // entry and leaves currentMessage set to that message.
            if (type < firstListItemPosition || type > lastListItemPosition) {
                //not on screen, build the view through the adapter
                childView = newListView.getAdapter().getView(type, null, newListView);

            }
            else {
                // Example: with first visible position 10 and 6 children, positions 10 to 15 are
                // on screen, and position 12 maps to child 2.
                final int childIndex = type - firstListItemPosition;
                childView = newListView.getChildAt(childIndex);

            }

            return childView;

        } else {
            return null;
        }
    }

    /**
     * Opens a one-to-one chat with the sender of the message at the captured position. getView
     * attaches it only to the left-side avatar or its placeholder.
     */
    class ReplyClickListener implements View.OnClickListener {
        public int position;

        public ReplyClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Reads the message at the position captured when the row was bound. If the list has
            // changed since then, this can be a different message.
            currentMessage = messages.get(position);
            activity.openOneToOneChat(currentMessage);
        }

    }

    // view holder for convertview
    protected static class ViewHolder {
        View photoLeft;
        View photoRight;
        View content;
        View msgMediaPlayer;
        View contentHeader;
        IconTextView leftPointer;
        IconTextView rightPointer;
        ImageView creatorPhotoRight;
        ImageView creatorPhotoLeft;
        IconTextView creatorPhotoFaRight;
        IconTextView creatorPhotoFaLeft;
        TextView hoursAgo;
        TextView msgText;
        TextView creatorName;
        TextView creatorPhoneNo;
        IconTextView deliveryStatus;
        IconTextView isRead;
        IconTextView isReadHeader;
        View imagePlayerView;
        View audioPlayerView;
        View pdfPlayerView;
        TextView replyFrom;
        TextView replyText;
        ImageView replyMedia;
        IconTextView replyMediaText;
        IconTextView replyMediaType;
        View replyBody;
        IconTextView deleteMsg;
        /**
         * visibleRow is the part that slides. The two hidden rows sit behind it, and the swipe
         * code only ever shows hiddenRowRight; hiddenRowLeft is only hidden.
         */
        View visibleRow;
        View hiddenRowLeft;
        View hiddenRowRight;
        /**
         * Not a list position: it holds the inflation number that keys touchListeners and is not
         * changed after inflation.
         */
        TextView rowPosition;
        IconTextView doShare;
        IconTextView doDelete;
        TextView shareTitle;
        TextView deleteTitle;
    }

    /**
     * Handles a left swipe on a row. Sliding the visible row reveals the right-side action area,
     * and short taps are passed through as a click or long click.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        final ChatAdapter adapter = ChatAdapter.this;
        /**
         * setHolder replaces holder and message on every rebind, so the gesture code and
         * shareMessage always act on what the physical row shows now.
         */
        ViewHolder holder;
        public ChatMessage message;
        /**
         * Coordinates come from MotionEvent.getX. xMovement is downX minus currentX, so a positive
         * value means the finger moved left: down at 400 and now at 250 gives 150.
         */
        private float downX;
        /**
         * Current X coordinate of the finger
         */
        private float currentX;
        /**
         * swipeStage is 0 when idle, 1 once the swipe passes 290 px, and 2 once the action has
         * run. gestureState becomes 1 after the first leftward move of at least 15 px.
         */
        int swipeStage = 0;
        int gestureState = 0;

        private final int maxSwipe = 290;
        /**
         * Cleared only by resetSwipe. While it is set, a short tap on ACTION_UP skips the click
         * branch and reaches the swipe branches, which close the row instead.
         */
        private boolean revealed = false;
        /**
         * Records that the ListView was told not to intercept, so the request is sent once per
         * drag and undone on ACTION_UP.
         */
        private boolean interceptDisabled = false;
        private long touchDownTime = 0;
        /**
         * Stops a held finger from firing a second long click, either from repeated MOVE events or
         * from the ACTION_UP that follows.
         */
        private boolean longClickDone = false;

        public SwipeTouchListener(ViewHolder view, ChatMessage message) {
            super();

            this.holder = view;
            this.message = message;
        }
        /**
         * Closes the row fully: it hides both hidden areas, zeroes the offset, and strips the
         * action button so it cannot be clicked while closed. It runs at every gesture end that
         * does not leave the row open, and when a drag turns back to the right.
         */
        final void resetSwipe () {
            gestureState = 0;
            holder.hiddenRowLeft.setVisibility(View.GONE);
            holder.hiddenRowRight.setVisibility(View.GONE);

            View visibleRow = holder.visibleRow;

            RelativeLayout.LayoutParams visibleParam = (RelativeLayout.LayoutParams) visibleRow.getLayoutParams();
            visibleParam.rightMargin = 0;
            visibleParam.leftMargin = 0;
            visibleRow.setLayoutParams(visibleParam);
            revealed = false;

            View rowObj = holder.hiddenRowRight;
            rowObj.setBackgroundResource(0);
            rowObj.setOnClickListener(null);
            rowObj.setClickable(false);

            rowObj = holder.hiddenRowLeft;

            rowObj.setBackgroundResource(0);
            rowObj.setOnClickListener(null);
            rowObj.setClickable(false);

            // Stage 2 means the action ran, so the list is reloaded and the delete label is
            // restored.
            if (swipeStage == 2) {
                scrollToLatest();
                holder.deleteTitle.setText(context.getResources().getString (R.string.delete));
                holder.deleteTitle.setTextColor(Color.parseColor("#72000000"));
            }

            // swipeStage returns to 0 only after the stage-2 check above has read it.
            swipeStage = 0;
        }

        /**
         * DOWN and a tap-ending UP return false, so the view's own touch handling still sees them.
         * MOVE events and drag-ending UPs return true and are consumed.
         */
        @Override
        public boolean onTouch(View row, MotionEvent event) {
            boolean handled;
            // Distance covered in the x-axis
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    touchDownTime = System.currentTimeMillis();
                    longClickDone = false;
                    handled = false;
                    break;
                }

                case MotionEvent.ACTION_UP: {

                    currentX = event.getX();

                    final float xMovement = downX - currentX;

                    // Less than 15 px of travel counts as a tap. A tap held at least the system
                    // long-press timeout becomes a long click.
                    if (Math.abs(xMovement) < 15 && !revealed) {
                        if(System.currentTimeMillis() - touchDownTime >= ViewConfiguration.getLongPressTimeout()) {
                            if (!longClickDone)
                                row.performLongClick();
                        } else
                            row.performClick();
                        handled = false;
                        break;
                    }
                    // Example: down at 400 and up at 200 gives 200 px. With swipeStage 0 the row
                    // settles open at 140 px; if the drag had passed 290 px, the stage would be 1
                    // and the row closes.
                    if (xMovement > 0) {
                        if (gestureState == 1) {
                            // Releasing after a swipe of 140 px or more keeps the row open at 140
                            // px, unless a stage was already reached, in which case it resets.
                            // Shorter swipes close the row.
                            if (xMovement >= 140) {
                                if(swipeStage > 0) {
                                    resetSwipe();
                                }
                                else
                                    applySwipeOffset(140, true);
                            } else {
                                resetSwipe();
                            }
                        } else {
                            resetSwipe();
                        }
                    } else {
                        resetSwipe();
                    }
                    // Gives scrolling back to the ListView. It was blocked during the horizontal
                    // drag.
                    activity.messageList.requestDisallowInterceptTouchEvent(false);
                    interceptDisabled = false;
                    handled = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    currentX = event.getX();

                    final float xMovement = downX - currentX;

                    if (xMovement > 0 && Math.abs(xMovement) >= 15) {

                        if (gestureState == 0) {
                            gestureState = 1;
                        }

                        if (gestureState == 1) {

                            // The row follows the finger between 15 and 320 px. Past 320 it stays
                            // at the last offset.
                            if (xMovement >= 15 && xMovement <= 320) {
                                if (!interceptDisabled) {
                                    activity.messageList.requestDisallowInterceptTouchEvent(true);
                                    interceptDisabled = true;
                                }
                                holder.hiddenRowRight.setVisibility(View.VISIBLE);
                                // The cast truncates, so a 200.7 px drag moves the row 200 px.
                                // That whole number is what applySwipeOffset compares with its
                                // 140, 160 and 290 px thresholds.
                                applySwipeOffset((int) xMovement, true);
                            }
                        } else if (Math.abs(xMovement) > 15) {
                            resetSwipe();
                        }
                    }
                    else if (xMovement < 0 && Math.abs(xMovement) >= 15) {
                        // Dragging back right 15 px or more past the down point closes the row at
                        // once, even in the middle of a gesture.
                        resetSwipe();
                    }
                    else{
                        // This runs only when there is exactly zero movement. A held, still finger
                        // then fires a single long click once the timeout has passed.
                        if (xMovement == 0 && Math.abs(xMovement) < 15 ){
                            if (!longClickDone && System.currentTimeMillis() - touchDownTime >= ViewConfiguration.getLongPressTimeout()) {
                                row.performLongClick();
                                longClickDone = true;
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                default: {
                    handled = false;
                    break;
                }

            }
            return handled;
        }
        public void setHolder(ViewHolder viewHolder, ChatMessage message) {
            this.holder = viewHolder;
            this.message = message;
        }
        /**
         * Shares whichever message setHolder last gave this listener: text through a plain-text
         * chooser; media only when downloadStatus is 2 and a file name is known; otherwise a
         * toast.
         */
        public void shareMessage () {

            if(message.mediaType == 0) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message.text);
                shareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
            else if (message.downloadStatus != 2) {
                core.showToast(context.getString(R.string.toast_kastsharenomed),Toast.LENGTH_LONG);
            }
            else if (message.fileName.isEmpty()) {
                core.showToast (context.getString(R.string.toast_kastsharemednodown),Toast.LENGTH_LONG);
            }
            else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The share URI points at the app's file provider. Read permission is granted to
                // every activity that can handle the intent, as well as through the intent flag.
                Uri shareUri = Uri.parse("content://com.lanlatro.ufaconnect.fileprovider/datadir/Chat/" + message.chatId +"/" + message.fileName);

                // Types 1 and 5 are sent as image/png, 2 as video, 3 as audio and 4 as PDF. Any
                // other type leaves the intent without a stream or a MIME type.
                switch (message.mediaType){

                    case 1:
                    case 5:
                    {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.setType("image/png");
                    }
                    break;
                    case 3:
                    {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.setType("audio/*");
                    }
                    break;
                    case 2:
                    {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.setType("video/*");
                    }
                    break;
                    case 4:
                    {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.setType("application/pdf");

                    }
                    break;

                }
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                final PackageManager pm = context.getPackageManager();

                final List<ResolveInfo> resInfoList =
                        pm.queryIntentActivities(shareIntent, 0x00010000);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(
                            packageName, shareUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            }

        }
        /**
         * Shifts the visible row left by offset px, using a positive right margin and an equal
         * negative left margin, so its width does not change. With save false the margins keep
         * their last value, but setLayoutParams still runs.
         */
        private void applySwipeOffset(int offset, boolean save) {


            View visibleRow = holder.visibleRow;
            RelativeLayout.LayoutParams visibleParam = (RelativeLayout.LayoutParams) visibleRow.getLayoutParams();


            if (save) {
                visibleParam.rightMargin = offset;
                visibleParam.leftMargin = -offset;
            }

            visibleRow.setLayoutParams(visibleParam);

            // Between 160 and 290 px exclusive the hidden area turns into a clickable action
            // button.
            if (offset > 160 && offset < 290 && save) {
                    View rowObj = holder.hiddenRowRight;
                    rowObj.setBackgroundResource(R.drawable.chathiddenbtn);
                    rowObj.setClickable(true);
                    // A new ActionClickListener is created on every move step inside the range,
                    // and each one replaces the previous one.
                    rowObj.setOnClickListener(new ActionClickListener(this));

            }
            // Passing 290 px for the first time posts a vibration. When save is true it also moves
            // to stage 1 so it fires once. When save is false the post happens again on each call.
            if (offset > 290 && swipeStage == 0) {


                // At exactly 290 px neither the action button, which needs less than 290, nor this
                // stage, which needs more than 290, applies. Between 290 and 320 px the button set
                // by earlier moves stays in place.
                if(save)
                    swipeStage = 1;
                    Handler vHandle = new Handler();

                    vHandle.post(new VibrateRunnable(this, save));

            }
            // Once the offset reaches 140 px the row counts as revealed, so a later short tap no
            // longer clicks through.
            if (offset >= 140) {
                revealed = true;
            }

        }
        /**
         * Reloads the messages through the activity, then either keeps the list at the bottom or
         * holds the current top row in place. It uses the activity's messageList, reloadMessages
         * and chatAdapter.
         */
        public void scrollToLatest() {
            int lastVisible = activity.messageList.getLastVisiblePosition ();
            // If the last message was visible, the list reloads and sticks to the bottom.
            // Otherwise it reloads with auto-scroll off and restores the first visible row and its
            // pixel offset, so the view does not jump.
            if(messages.size() -1  == lastVisible) {
                activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                activity.reloadMessages(true);
                activity.chatAdapter.notifyDataSetChanged();
            }
            else{

                activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                int noMsgs = activity.messageList.getFirstVisiblePosition();
                View myview = activity.messageList.getChildAt(0);
                // myview is null when the list has no children, and the offset then falls back to
                // 0.
                int mytop = (myview == null)? 0 : myview.getTop();
                activity.reloadMessages(false);
                activity.chatAdapter.notifyDataSetChanged();
                // Puts the same first visible position back at the same pixel offset, for example
                // position 12 at -30 px if it was partly scrolled off the top.
                activity.messageList.setSelectionFromTop(noMsgs,mytop);

            }
        }
    }
}
