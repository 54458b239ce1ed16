package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import app.feed.MessageItem;

import java.util.ArrayList;

public class UnreadMessageAdapter extends BaseAdapter {
    public ArrayList<MessageItem> messages;
    public Context context;
    public DataStore settings;
    public Typeface iconFont;
    public boolean selectionMode;
    public Bundle unreadCounts;
    MediaHelper imageLoader;

    public UnreadMessageAdapter(Context context, ArrayList messages) {
        this.settings = AppContext.instance.coreManager;
        this.selectionMode = false;
        this.unreadCounts = new Bundle();

        this.messages = messages;
        this.context = context;

        iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        imageLoader = new MediaHelper(context);

        loadUnreadCounts();
    }

    public void loadUnreadCounts() {
        unreadCounts.clear();

        MessageSender sdb = new MessageSender(this.context);

        Cursor cr = sdb.getUnreadCounts();

        if (cr.getCount() > 0) {
            cr.moveToFirst();

            while (true) {
                unreadCounts.putInt(Integer.toString(cr.getInt(cr.getColumnIndexOrThrow("_id"))), cr.getInt(cr.getColumnIndexOrThrow("UnReadCount")));
                cr.moveToNext();

                if (cr.isAfterLast()) {
                    break;
                }
            }
        }
        cr.close();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int positon) {
        return this.messages.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return this.messages.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UnreadViewHolder holder;
        View listItemView;
        MessageItem item = messages.get(position);

        if (view == null) {
            holder = new UnreadViewHolder();

            view = LayoutInflater.from(this.context).inflate(R.layout.unread_item, parent, false);

            holder.deleteCheck = (CheckBox) view.findViewById(R.id.ur_is_marked_del);

            holder.logo = (ImageView) view.findViewById(R.id.ur_msgLogo);
            holder.title = (TextView) view.findViewById(R.id.ur_msgtitle);
            holder.type = (TextView) view.findViewById(R.id.ur_msgtype);
            holder.summary = (TextView) view.findViewById(R.id.ur_msgSummary);
            holder.hoursAgo = (TextView) view.findViewById(R.id.ur_hrsago);
            holder.channelName = (TextView) view.findViewById(R.id.ur_channelname);
            holder.redStatus = (TextView) view.findViewById(R.id.ur_channelMsgRedStatus);
            holder.unreadCount = (TextView) view.findViewById(R.id.ur_channelunreadcount);
            holder.iconLogo = (IconTextView) view.findViewById(R.id.ur_msgLogo_fa);
            holder.videoBackground = view.findViewById(R.id.ur_videobg);
            holder.chatIcon = (IconTextView) view.findViewById(R.id.ur_chat);
            holder.chatIcon.setTypeface(iconFont);
            holder.chatCount = (TextView) view.findViewById(R.id.ur_chatunreadcount);

            view.setTag(holder);
        }
        else {
            holder = ((UnreadViewHolder) view.getTag());
        }

        listItemView = view;

        holder.title.setText(item.title);
        ViewUtils.applyViewStyle(holder.channelName, 2);

        if (selectionMode) {
            holder.deleteCheck.setVisibility(View.VISIBLE);
            holder.deleteCheck.setChecked(item.selected);
            holder.deleteCheck.setButtonDrawable(R.drawable.radiobutton_s);
            holder.deleteCheck.setOnClickListener(new SelectionClickListener(this, position));
        }
        else {
            holder.deleteCheck.setVisibility(View.GONE);
            holder.deleteCheck.setOnClickListener(null);
        }

        holder.type.setVisibility(View.GONE);
        holder.type.setTextColor(Color.WHITE);

        if (item.itemType == 2) {
            holder.type.setVisibility(View.VISIBLE);

            if (item.badgeState == 0) {
                if (item.badgeVariant == 0) {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorgreen);
                }
                else {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                }
            }
            else {
                if (item.flashing == 1) {
                    AnimationSet anims = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.flash);

                    holder.type.setAnimation(anims);
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblue);
                }
                else {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                }
            }
        }

        switch (item.statusType) {
            case 1:
                holder.type.setVisibility(View.VISIBLE);
                if (item.actionType == 0) {
                    holder.type.setText(R.string.act);
                }
                else {
                    holder.type.setText(R.string.INFO);
                }
                holder.type.setBackgroundResource(R.drawable.rounded_cornorgreen);
                break;
            case 2:
                holder.type.setVisibility(View.VISIBLE);
                if (item.actionType == 0) {
                    holder.type.setText(R.string.act);
                }
                else {
                    holder.type.setText(R.string.INFO);
                }

                holder.type.setTextColor(Color.GREEN);
                holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;
            case 3:
                holder.type.setVisibility(View.VISIBLE);
                if (item.actionType == 0) {
                    holder.type.setText(R.string.act);
                }
                else {
                    holder.type.setText(R.string.INFO);
                }

                holder.type.setTextColor(Color.RED);
                holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;
            default:
                break;
        }

        String title = item.title.replaceAll("\\<(/?[^\\>]+)\\>", "\\ ").replaceAll("\\s+", " ").trim();
        holder.title.setText(title);
        title = item.summary.replaceAll("\\<(/?[^\\>]+)\\>", "\\ ").replaceAll("\\s+", " ").trim();
        holder.summary.setText(title);
        holder.hoursAgo.setText(this.settings.formatMessageTime(item.timestamp));
        if (item.readFlag == 0) {
            holder.redStatus.setTypeface(iconFont);
            holder.redStatus.setTextColor(context.getResources().getColor(R.color.adapter_kast_unread));
        }
        else {
            holder.redStatus.setTypeface(iconFont);
            holder.redStatus.setTextColor(Color.GRAY);
        }

        holder.unreadCount.setVisibility(View.GONE);

        // Add channel group header
        if (position == 0) {
            holder.channelName.setText(item.channelName);
            holder.channelName.setVisibility(View.VISIBLE);
            if (unreadCounts.getInt(Long.toString(item.channelId)) > 0) {
                holder.unreadCount.setText(Integer.toString(unreadCounts.getInt(Long.toString(item.channelId))));
                holder.unreadCount.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (messages.get(position - 1).channelId == item.channelId) {
                holder.channelName.setVisibility(View.GONE);
                holder.channelName.setText("");

                holder.unreadCount.setVisibility(View.GONE);
            }
            else {
                holder.channelName.setText(item.channelName);
                holder.channelName.setVisibility(View.VISIBLE);
                if (unreadCounts.getInt(Long.toString(item.channelId)) > 0) {
                    holder.unreadCount.setVisibility(View.VISIBLE);
                    holder.unreadCount.setText(Integer.toString(unreadCounts.getInt(Long.toString(item.channelId))));
                }
            }
        }

        // Load image
        holder.logo.clearColorFilter();
        holder.videoBackground.setVisibility(View.GONE);

        if (item.mediaType == 1) {
            String fileName;

            if (item.mediaKind == 2) { // image
                holder.iconLogo.setVisibility(View.INVISIBLE);
                holder.logo.setVisibility(View.VISIBLE);
                boolean loaded = false;

                if (!item.localPath.isEmpty()) {
                    fileName = Long.toString(item.id) + ".png";

                    loaded = imageLoader.loadCachedImage(holder.logo, Long.toString(item.channelId), fileName);
                }

                if (!item.imageUrl.isEmpty()) {
                    if (!loaded) {
                        if (settings.isNetworkConnected()) {
                            Glide.with(this.context).load(item.imageUrl).into(holder.logo);
                        }
                    }
                }
            }
            else { // icon
                holder.logo.setVisibility(View.VISIBLE);
                holder.iconLogo.setVisibility(View.INVISIBLE);

                fileName = "icon" + Long.toString(item.channelId) + ".png";
                imageLoader.loadCachedImage(holder.logo, Long.toString(item.channelId), fileName);

                holder.logo.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
            }
        }
        else if (item.mediaType == 3) // audio file
        {
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText("{fa-headphones}");

            if (!item.localPath.isEmpty()) { // audio file is availabe
                holder.iconLogo.setTextColor(Color.parseColor("#FF99CC00"));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else if (item.mediaType == 2) // video
        {
            holder.iconLogo.setVisibility(View.INVISIBLE);
            holder.logo.setVisibility(View.VISIBLE);
            holder.videoBackground.setVisibility(View.VISIBLE);

            String fileName = Long.toString(item.id) + "pv.png";
            boolean loaded = false;

            loaded = imageLoader.loadCachedImage(holder.logo, Long.toString(item.channelId), fileName);

            if (!item.imageUrl.isEmpty()) {
                if (!loaded) {
                    if (settings.isNetworkConnected()) {
                        Glide.with(this.context).load(item.imageUrl + "pv").into(holder.logo);
                    }
                }
            }
        }
        else if (item.mediaType == 4) // pdf file
        {
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText(R.string.media_type_pdf_icn);

            if (!item.localPath.isEmpty()) {
                holder.iconLogo.setTextColor(Color.parseColor("#FFCC5E56"));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else if (item.mediaType == 5) {
            if (item.mediaKind == 1) { // youtube video
                holder.logo.setImageBitmap(null);
                holder.iconLogo.setVisibility(View.VISIBLE);
                holder.logo.setVisibility(View.INVISIBLE);
                holder.iconLogo.setText(R.string.youtube_icon);
            }
        }
        else if (item.mediaType == 7) { //  word document
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText(R.string.media_type_doc_icn);

            if (!item.localPath.isEmpty()) { // word file is downloaded
                holder.iconLogo.setTextColor(context.getResources().getColor(R.color.word_file_type));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else if (item.mediaType == 8) { //  excel document
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText(R.string.media_type_excel_icn);

            if (!item.localPath.isEmpty()) { // excel file is downloaded
                holder.iconLogo.setTextColor(context.getResources().getColor(R.color.excel_file_type));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else if (item.mediaType == 9) { // power point document
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText(R.string.media_type_powerpoint_icn);

            if (!item.localPath.isEmpty()) { // powerpoint is downloaded
                holder.iconLogo.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else if (item.mediaType == 4) { // pdf file
            holder.logo.setImageBitmap(null);
            holder.logo.setVisibility(View.INVISIBLE);
            holder.iconLogo.setVisibility(View.VISIBLE);
            holder.iconLogo.setText("{fa-file-pdf-o}");

            if (!item.localPath.isEmpty()) {
                holder.iconLogo.setTextColor(Color.parseColor("#FFCC5E56"));
            }
            else {
                holder.iconLogo.setTextColor(Color.GRAY);
            }
        }
        else {
            holder.logo.setVisibility(View.VISIBLE);
            holder.iconLogo.setVisibility(View.INVISIBLE);
            holder.logo.setImageResource(R.drawable.nomedia);
        }

        switch (item.chatType) {
            case 0:
                holder.chatIcon.setVisibility(View.INVISIBLE);
                holder.chatCount.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
                holder.chatIcon.setVisibility(View.VISIBLE);

                if (item.chatCount > 0) {
                    holder.chatCount.setVisibility(View.VISIBLE);
                    holder.chatCount.setText(Integer.toString(item.chatCount));
                }
                else {
                    holder.chatCount.setVisibility(View.INVISIBLE);
                }

                if (item.hasComments != 0) {
                    holder.chatIcon.setText("{fa-commenting-o}");
                }
                else {
                    holder.chatIcon.setText("{fa-comment-o}");
                }

                if (item.chatColorFlag == 1) {
                    holder.chatIcon.setTextColor(Color.parseColor("#66000000"));
                }
                else {
                    holder.chatIcon.setTextColor(Color.parseColor("#FFCC0000"));
                }
                break;
            case 4:
                holder.chatIcon.setVisibility(View.INVISIBLE);
                holder.chatCount.setVisibility(View.INVISIBLE);
                break;
        }

        if (item.authorId != 0) {
            if (item.authorHandle.isEmpty()) {
                holder.summary.setText(R.string.formatted_text);
            }
            else {
                holder.summary.setText("By " + item.authorName);
            }
        }

        return listItemView;
    }

    private static class UnreadViewHolder {
        TextView title;
        TextView summary;
        TextView hoursAgo;
        TextView type;
        ImageView logo;
        View videoBackground;
        TextView unreadCount;
        TextView redStatus;
        TextView channelName;
        CheckBox deleteCheck;
        IconTextView chatIcon;
        TextView chatCount;
        IconTextView iconLogo;
    }
}
