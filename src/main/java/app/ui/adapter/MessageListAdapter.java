/*
 * Binds a list of MessageItem objects to message rows, inflating each row once and keeping its
 * child views in a MessageViewHolder stored as the view's tag. getView rebuilds a row from one
 * item: title, summary or author byline, formatted time, a status badge, read and red colours, a
 * channel header shown only where the channel changes from the row above, a media thumbnail or
 * file-type icon, and a chat icon with a count. When selectionMode is on, each row shows a
 * checkbox whose clicks write back to the item's selected flag through CheckListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import app.feed.MessageItem;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	// List items
    public ArrayList<MessageItem> items;
	// Factory for inflating views
	public Context context;
	// setting store.
	public DataStore settings = AppContext.instance.coreManager;
	// Image Cache
	MediaHelper imageCache;
    // checkbox for deletion of items
	public boolean selectionMode = false;
	// Font
	public Typeface iconFont;

	// Basic view holder.
    private static class MessageViewHolder {
		/**
		 * Child views are looked up once when a row is inflated, so later binds of a recycled row
		 * skip findViewById.
		 */
		TextView title, summary, type,
                hoursAgo, channelName, channelRedStatus,channelAlert,chatCount;
        ImageView logo;
		IconTextView chatIcon,logoIcon;
		CheckBox checkBox;
		View videoBackground;
	}

	/**
	 * The list is kept by reference and not copied, so changes the caller makes to it are what
	 * getView reads. The icon font asset is loaded once here and shared by every row.
	 */
	public MessageListAdapter(Context ctx, ArrayList items) {
		this.items = items;
		this.context = ctx;
		iconFont = Typeface.createFromAsset(ctx.getAssets(), "fontawesome-webfont.ttf");
		imageCache = new MediaHelper(ctx);
    }

	@Override
	public int getCount() {
		// getCount, getItem and getItemId need a non-null list; unlike CheckableListAdapter, they
		// make no null or empty check.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
        return items.get(i);
    }

	@Override
	public long getItemId(int i) {
		return items.get(i).id;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// Item for this row; the previous row's item is also read further down to decide the
		// channel header.
		final MessageItem strContent = items.get(position);

		MessageViewHolder holder;
		if (view == null) {
			holder = new MessageViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			viewGroup.getId();
			view = inflater.inflate(R.layout.bookmark_item, viewGroup, false);
			holder.checkBox = (CheckBox) view.findViewById(R.id.bm_is_marked_del);
			holder.logo = (ImageView) view.findViewById(R.id.bm_msgLogo);
			holder.title = (TextView) view.findViewById(R.id.bm_msgtitle);
			holder.type = (TextView) view.findViewById(R.id.bm_msgtype);
			holder.summary = (TextView) view.findViewById(R.id.bm_msgSummary);
			holder.hoursAgo = (TextView) view.findViewById(R.id.bm_hrsago);
			holder.channelName = (TextView) view.findViewById(R.id.bm_channelname);
			holder.channelRedStatus = (TextView) view.findViewById(R.id.bm_channelMsgRedStatus);
			holder.channelAlert = (TextView) view.findViewById(R.id.bm_channelredalert);
			holder.logoIcon = (IconTextView) view.findViewById(R.id.bm_msgLogo_fa);
			holder.videoBackground = (View) view.findViewById(R.id.bm_videobg);
			holder.chatIcon = (IconTextView) view.findViewById(R.id.bm_chat);
			// The typeface is set only on inflation; recycled rows keep it from their first bind.
			holder.chatIcon.setTypeface(iconFont);
			holder.chatCount = (TextView) view.findViewById(R.id.bm_chatunreadcount);
			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}

		//***************************** Define Holder Items *********************//
		holder.title.setText(strContent.title);
		ViewUtils.applyViewStyle(holder.channelName, 2);
		//**************** Message selection ************//
		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(strContent.selected);
            holder.checkBox.setButtonDrawable(R.drawable.radiobutton_s);
			// A new listener is created on every bind so that clicks write to the item at this
			// position, not to the item the recycled row showed before.
			holder.checkBox.setOnClickListener(new CheckListener(this, position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Removing the listener outside selection mode keeps a hidden box from changing any
			// item.
			holder.checkBox.setOnClickListener(null);
		}

		//******************** Define Type ****//
		holder.type.setVisibility(View.GONE);
        // Badge visibility and text colour are reset on each bind because a recycled row may still
        // carry another item's state; the later blocks only turn the badge on or recolour it.
        holder.type.setTextColor(Color.WHITE);

        // For itemType 2 the badge background comes from badgeState, badgeVariant and flashing.
        // State 0 gives green for variant 0 and black for any other variant; a non-zero state
        // gives blue plus the flash animation when flashing is 1, and black otherwise.
        if (strContent.itemType == 2) {
            holder.type.setVisibility(View.VISIBLE);
            if (strContent.badgeState == 0) {
                if (strContent.badgeVariant == 0) {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorgreen);
                } else {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                }
            } else {
                // flashing badge
                if (strContent.flashing == 1) {
                    AnimationSet bounce = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.flash);
                    holder.type.setAnimation(bounce);
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblue);
                } else {
                    holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                }
            }
        }

		// statusType 1, 2 or 3 overrides the itemType styling with its own text and colours:
		// actionType 0 shows the act label and any other value shows INFO. Other statusType values
		// keep what the block above set. For example, itemType 2, badgeState 0, badgeVariant 0 and
		// statusType 3 ends with red text on a black background.
		switch (strContent.statusType) {
            case 1:
                holder.type.setVisibility(View.VISIBLE);
                if (strContent.actionType == 0)
                    holder.type.setText(R.string.act);
                else
                    holder.type.setText(R.string.INFO);
                holder.type.setBackgroundResource(R.drawable.rounded_cornorgreen);
                break;

            case 2:
                holder.type.setVisibility(View.VISIBLE);
                if (strContent.actionType == 0)
                    holder.type.setText(R.string.act);
                else
                    holder.type.setText(R.string.INFO);

                holder.type.setTextColor(Color.GREEN);
                holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;

            case 3:
                holder.type.setVisibility(View.VISIBLE);

                if (strContent.actionType == 0)
                    holder.type.setText(R.string.act);
                else
                    holder.type.setText(R.string.INFO);

                holder.type.setTextColor(Color.RED);
                holder.type.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;
        }

		//************************************* Summary, title and channel *****//
        holder.title.setText(strContent.title);
        // This summary may be replaced by the author byline at the end of getView.
        holder.summary.setText(strContent.summary);
        holder.hoursAgo.setText(settings.formatLocalTime(strContent.timestamp));

        //****** Unread Change ****//
        if(strContent.readFlag == 0){
            holder.channelRedStatus.setTypeface(iconFont);
            holder.channelRedStatus.setTextColor(context.getResources().getColor(R.color.adapter_kast_unread));
        }else{
            holder.channelRedStatus.setTypeface(iconFont);
            holder.channelRedStatus.setTextColor(Color.GRAY);
        }

        // This check runs after the read flag, so redStatus 1 overrides both the unread colour and
        // grey; readFlag 0 with redStatus 1 ends red.
        if (strContent.redStatus == 1){
            holder.channelRedStatus.setTypeface(iconFont);
            holder.channelRedStatus.setTextColor(Color.RED);
        }

        //Alert Status
        holder.channelAlert.setVisibility(View.GONE);

        // A channel header shows on the first row and wherever channelId differs from the row
        // above, so items grouped by channel get one header per group. The alert marker can show
        // only together with a header, and only for alertLevel 4.
        if (position == 0) {
            holder.channelName.setText(strContent.channelName);
            holder.channelName.setVisibility(View.VISIBLE);
            if (strContent.alertLevel == 4)
                holder.channelAlert.setVisibility(View.VISIBLE);
        } else {

            // For channel ids 5, 5, 7, headers appear on rows 0 and 2, and row 1 hides its name.
            if (items.get(position - 1).channelId == strContent.channelId) {
                holder.channelName.setVisibility(View.GONE);
                holder.channelName.setText("");
            } else {
                holder.channelName.setText(strContent.channelName);
                holder.channelName.setVisibility(View.VISIBLE);
                if (strContent.alertLevel == 4)
                    holder.channelAlert.setVisibility(View.VISIBLE);
            }
        }

		// Initialize image logo view
		Glide.clear(holder.logo);
		// Together with the Glide.clear above, these resets keep a recycled row from showing the
		// previous item's image, tint or video overlay, or from receiving that item's late network
		// load.
		holder.logo.setImageBitmap(null);
		holder.logo.clearColorFilter();
		holder.videoBackground.setVisibility(View.GONE);

		// mediaType picks the visual: 1 is an image, 2 a video preview, 3 a headphones icon, 4, 7,
		// 8 and 9 file-type icons, and 5 with mediaKind 1 a YouTube icon. The icon types are
		// coloured when localPath is non-empty and grey otherwise.
		if (strContent.mediaType == 1) {
			// mediaKind 2 shows the item's own picture. It tries the cached file named <id>.png
			// under the channel id first, and falls back to the network URL only if nothing loaded
			// from the cache and the device is online; for id 42 the cache name is 42.png.
			if (strContent.mediaKind == 2) {
				holder.logoIcon.setVisibility(View.INVISIBLE);
				holder.logo.setVisibility(View.VISIBLE);

				//Load any available local image
				boolean wasLocalLoaded = false;
				if (!strContent.localPath.isEmpty())
					wasLocalLoaded = imageCache.loadCachedImage(holder.logo, Long.toString(strContent.channelId), Long.toString(strContent.id) + ".png");

				//Load online image.
				if (!strContent.imageUrl.isEmpty() && !wasLocalLoaded && settings.isNetworkConnected())
					Glide.with(context).load(strContent.imageUrl).into(holder.logo);
			}
			else{
				// Any other mediaKind shows the channel's cached icon, named icon<channelId>.png,
				// lightened by a light grey filter; the filter is cleared again on the next bind.
				holder.logo.setVisibility(View.VISIBLE);
				holder.logoIcon.setVisibility(View.INVISIBLE);
				imageCache.loadCachedImage(holder.logo, Long.toString(strContent.channelId), "icon" + Long.toString(strContent.channelId) + ".png");
				// Lighten the channel icon.
				holder.logo.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
			}

		} else if (strContent.mediaType == 3) {
			// Audio.
			holder.logo.setImageBitmap(null);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoIcon.setText("{fa-headphones}");

			if (!strContent.localPath.isEmpty())
				holder.logoIcon.setTextColor(Color.parseColor("#FF99CC00"));
			else
				holder.logoIcon.setTextColor(Color.GRAY);
		} else if (strContent.mediaType == 2) {
			holder.logoIcon.setVisibility(View.INVISIBLE);
			holder.logo.setVisibility(View.VISIBLE);
			holder.videoBackground.setVisibility(View.VISIBLE);

			// Video.
			boolean wasLocalLoaded;
			// Video previews use <id>pv.png in the cache and the image URL with pv appended;
			// unlike mediaKind 2 images, the cache is tried even when localPath is empty.
			wasLocalLoaded = imageCache.loadCachedImage(holder.logo, Long.toString(strContent.channelId), Long.toString(strContent.id) + "pv.png");

			if (!strContent.imageUrl.isEmpty() && !wasLocalLoaded && settings.isNetworkConnected())
				Glide.with(context).load(strContent.imageUrl + "pv").into(holder.logo);

		} else if (strContent.mediaType == 4) {

			// PDF
			holder.logo.setImageBitmap(null);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoIcon.setText(R.string.media_type_pdf_icn);

			if (!strContent.localPath.isEmpty())
				holder.logoIcon.setTextColor(Color.parseColor("#FFCC5E56"));
			else
				holder.logoIcon.setTextColor(Color.GRAY);


		} else if (strContent.mediaType == 5) {
			// Video

			if (strContent.mediaKind == 1) {
				holder.logo.setImageBitmap(null);
				holder.logoIcon.setVisibility(View.VISIBLE);
				holder.logo.setVisibility(View.INVISIBLE);
				holder.logoIcon.setText(R.string.youtube_icon);
			}

		} else if (strContent.mediaType == 7) {
			// Word Document
			holder.logo.setImageBitmap(null);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoIcon.setText(R.string.media_type_doc_icn);

			if (!strContent.localPath.isEmpty())
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
			else
				holder.logoIcon.setTextColor(Color.GRAY);

		} else if (strContent.mediaType == 8) {
			// Excel file
			holder.logo.setImageBitmap(null);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoIcon.setText(R.string.media_type_excel_icn);

			if (!strContent.localPath.isEmpty())
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
			else
				holder.logoIcon.setTextColor(Color.GRAY);

		} else if (strContent.mediaType == 9) {
			// PowerPoint file
			holder.logo.setImageBitmap(null);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoIcon.setText(R.string.media_type_powerpoint_icn);

			if (!strContent.localPath.isEmpty())
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
			else
				holder.logoIcon.setTextColor(Color.GRAY);

		} else {
			holder.logo.setVisibility(View.VISIBLE);
			holder.logoIcon.setVisibility(View.INVISIBLE);
			// Fallback for any mediaType not matched above, including 0 and 6.
			holder.logo.setImageResource(R.drawable.nomedia);
		}

		//************************************* Define Chat Symbol *************//
		switch (strContent.chatType)
		{
			// chatType 0 and 4 hide both chat views, while 1 and 2 show the icon; values outside
			// these four change neither view's visibility.
			case 0:
				holder.chatIcon.setVisibility(View.INVISIBLE);
				holder.chatCount.setVisibility(View.INVISIBLE);
				break;

			case 1:
			case 2:
				holder.chatIcon.setVisibility(View.VISIBLE);

				// Comment count.
				if(strContent.chatCount > 0){
					holder.chatCount.setVisibility(View.VISIBLE);
					holder.chatCount.setText(Integer.toString(strContent.chatCount));
				}
				else
				{
					holder.chatCount.setVisibility(View.INVISIBLE);
				}

				// A set chat thread gets another icon.
				if(strContent.hasComments != 0){
					holder.chatIcon.setText("{fa-commenting-o}");
				}
				else
				{
					holder.chatIcon.setText("{fa-comment-o}");
				}

				// Only chatColorFlag 1 takes the first colour; 0 or any other value takes the
				// second.
				if (strContent.chatColorFlag == 1)
					holder.chatIcon.setTextColor(Color.parseColor("#66000000"));
				else
					holder.chatIcon.setTextColor(Color.parseColor("#FFCC0000"));
				break;

			case 4:
				holder.chatIcon.setVisibility(View.INVISIBLE);
				holder.chatCount.setVisibility(View.INVISIBLE);
				break;
		}

		// For rows with an author, the summary set earlier is replaced by a byline. An empty
		// authorHandle falls back to a fixed string, while a non-empty one shows authorName.
		if (strContent.authorId != 0)
		{
			if(strContent.authorHandle.isEmpty())
			{
				holder.summary.setText(R.string.formatted_text);
			}
			else
			{
				holder.summary.setText("By " + strContent.authorName);
			}
		}


		return view;
	}
}
