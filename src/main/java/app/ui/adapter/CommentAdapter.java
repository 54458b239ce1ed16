/*
 * Feeds comment rows to a list view. addItems merges each incoming page into the held list and
 * then notifies the view: a load-more page is appended, while any other page is placed in front
 * with already-held ids dropped. getView inflates or reuses a row and caches its child views in a
 * CommentHolder kept as the row tag. It then masks the commenter's contact and passes the comment
 * to bindContent, which shows the text or the matching media view by comment type. currentItem is
 * shared state: getView sets it immediately before bindContent reads it.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;

import app.feed.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CommentAdapter extends BaseAdapter {

    /**
     * May be null when the constructor receives null; getCount then reports 0, and addItems adopts
     * the first list it is given.
     */
    ArrayList<Comment> items = new ArrayList<Comment>();
    Context context;
    Comment currentItem;
    /**
     * Base spacing of 10dp in pixels. It is the side margin of the content, doubled for its top
     * margin, and multiplied by 20 for the media image's maximum height.
     */
    public int margin = 0;

    private HashMap<String, Integer> sectionIndex;
    private String[] sectionTitles;


    public CommentAdapter(ArrayList<Comment> items, Context context) {
        this.items = items;
        this.context = context;
        // Converts 10dp to pixels for this screen; for example, a density of 2.0 gives 20.
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    /**
     * Reverses the caller's list in place before merging, so the caller sees it flipped.
     * isLoadMore appends the page at the end. Otherwise only comments whose commentId is not
     * already held are put in front of the existing ones.
     */
    public void addItems(ArrayList<Comment> data, Boolean isLoadMore, boolean isHashRefresh) {
        Collections.reverse(data);
        if (items == null) {
            items = data;
        } else {
            if (isLoadMore) {
                items.addAll(data);
            } else if (data != null) {
                    ArrayList<Comment> newItems = new ArrayList<>();
                    // Ids are boxed as Long both when stored and when looked up, so the set
                    // compares like with like; an Integer key would never equal a Long entry.
                    HashSet<Long> oldIds = new HashSet<>();
                    for (Comment oldComment : items) {
                        oldIds.add((long) oldComment.commentId);
                    }
                    // Example: held ids [5, 4] and reversed data [5, 6]. Id 5 is skipped and 6 is
                    // kept, giving [6, 5, 4]. Duplicates within data itself are not filtered.
                    for (Comment comment : data) {
                        if (!oldIds.contains((long) comment.commentId)) {
                            newItems.add(comment);
                        }
                    }
                    newItems.addAll(items);
                    items = newItems;
            } else {
                items = null;
            }
        }
        // The section index is rebuilt only for a non-empty page. Any exception from it is
        // swallowed, so the merge still reaches the notify step.
        if(data != null && !data.isEmpty()) {
            try {
                rebuildSectionIndex();
            } catch (Exception e) {
            }
        }
        // An empty page skips notifyDataSetChanged, so the view is refreshed only when something
        // arrived.
        if(data != null && !data.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing; a negative position still
        // throws from the list.
        if (position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment id doubles as the row id.
        return items.get(position).commentId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        CommentHolder mViewHolder;
        currentItem = items.get(position);
        // A new row is inflated and its child views looked up once. A recycled row reuses the
        // holder stored in its tag.
        if (row == null) {
            mViewHolder = new CommentHolder();
            row = LayoutInflater.from(context).inflate(R.layout.kastcomment_item, parent, false);

            mViewHolder.visibleRow = row.findViewById(R.id.visiblerow);
            mViewHolder.photoLeft = row.findViewById(R.id.photoleft);
            mViewHolder.mediaPlayer = row.findViewById(R.id.cp_msg_mediaplayer);
            mViewHolder.contentHeader = row.findViewById(R.id.comment_contheader);
            mViewHolder.leftPointer = (IconTextView) row.findViewById(R.id.cp_leftpointer);
            mViewHolder.content = row.findViewById(R.id.comment_content);
            mViewHolder.creatorPhoto = (ImageView) row.findViewById(R.id.cp_creatorPhotoleft);
            mViewHolder.creatorPhotoFallback = (IconTextView) row.findViewById(R.id.cp_creatorPhoto_faleft);
            mViewHolder.commentedBy = (TextView) row.findViewById(R.id.cp_commentedby);
            mViewHolder.commentedOn = (TextView) row.findViewById(R.id.cp_commentedon);
            mViewHolder.commentText = (TextView) row.findViewById(R.id.comment_text);
            mViewHolder.imagePlayer = row.findViewById(R.id.image_player);
            mViewHolder.audioPlayer = row.findViewById(R.id.audio_player);
            mViewHolder.pdfPlayer = row.findViewById(R.id.pdf_player);

            row.setTag(mViewHolder);
        } else {
            mViewHolder = (CommentHolder) row.getTag();
        }

        // Layout rule, margins and visibilities are reapplied on every bind, because a recycled
        // row may still carry settings from another comment.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mViewHolder.content.getLayoutParams();
        relParams.addRule(RelativeLayout.RIGHT_OF, R.id.photoleft);
        relParams.setMargins(margin, margin * 2, margin, 0);
        mViewHolder.content.setLayoutParams(relParams);

        mViewHolder.contentHeader.setVisibility(View.VISIBLE);
        mViewHolder.leftPointer.setVisibility(View.GONE);
        mViewHolder.photoLeft.setVisibility(View.VISIBLE);
        mViewHolder.creatorPhotoFallback.setVisibility(View.VISIBLE);
        mViewHolder.creatorPhotoFallback.setOnClickListener(null);
        // mask the middle of the commenter's number
        String[] contactSegments = currentItem.commentedBy.split("-");
        String maskedContact = "X";
        // Expects commentedBy to contain "-" followed by a segment of at least six characters;
        // otherwise the index or substring calls throw.
        String usermobileNO = contactSegments[1];
        int length = usermobileNO.length();
        // Trace for "ab-123456789": the segment has length 9, so the middle is substring(3, 6) =
        // "456", masked to "XXX". The prefix is "12" and the suffix "789", so the row shows
        // "ab-12XXX789".
        maskedContact = usermobileNO.substring(3, length - 3);
        // The class [[a-z][0-9]] is the union of lowercase letters and digits; uppercase letters
        // and other characters in the middle are kept.
        maskedContact = maskedContact.replaceAll("[[a-z][0-9]]", "X");
        String contactTemp = usermobileNO.substring(0, 2);
        String contactOp;
        contactOp = usermobileNO.substring(length - 3);
        String finalContact = contactSegments[0] + "-" + contactTemp + maskedContact + contactOp;
        mViewHolder.commentedBy.setText(finalContact);
        mViewHolder.commentedOn.setText(currentItem.commentedOn);
        bindContent(mViewHolder, row);
        return row;
    }

    /**
     * Clears both fields first, so with a null list they stay null. The map is created empty and
     * nothing is put into it here, so sectionTitles comes out as an empty array.
     */
    private void rebuildSectionIndex() {
        sectionIndex = null;
        sectionTitles = null;

        if (items == null) return;

        sectionIndex = new HashMap<>();

        Set<String> keySet = sectionIndex.keySet();
        ArrayList<String> keyList = new ArrayList<String>(keySet);

        Collections.sort(keyList);
        sectionTitles = new String[keyList.size()];
        keyList.toArray(sectionTitles);
    }

    /**
     * Reads the shared currentItem, so it must run right after getView sets it. Each handled type
     * sets all five content views' visibility. A commentType outside 0 to 4 changes nothing and
     * leaves whatever the recycled row showed.
     */
    private void bindContent(CommentHolder mViewHolder, View row) {
        switch (currentItem.commentType) {
            case 0:
                mViewHolder.commentText.setVisibility(View.VISIBLE);
                mViewHolder.mediaPlayer.setVisibility(View.GONE);
                mViewHolder.imagePlayer.setVisibility(View.GONE);
                mViewHolder.pdfPlayer.setVisibility(View.GONE);
                mViewHolder.audioPlayer.setVisibility(View.GONE);
                mViewHolder.commentText.setText(currentItem.content);
                break;
            case 1:
                mViewHolder.commentText.setVisibility(View.GONE);
                mViewHolder.mediaPlayer.setVisibility(View.VISIBLE);
                mViewHolder.imagePlayer.setVisibility(View.VISIBLE);
                mViewHolder.pdfPlayer.setVisibility(View.GONE);
                mViewHolder.audioPlayer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView ip_MsgIcon = (ImageView) mViewHolder.mediaPlayer.findViewById(R.id.ip_Msgimage);
                ip_MsgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The cap is margin times 20; for example, 200px when margin is 10px.
                ip_MsgIcon.setMaxHeight(margin * 20);
                ip_MsgIcon.setLayoutParams(relParams);
                // A new MediaItemView is built against the row on every bind to fill its image
                // views for this comment.
                MediaItemView mediaItemView = new MediaItemView(context, row, currentItem.content);
                mediaItemView.setCropVisible(false);
                mediaItemView.favVisible = false;
                mediaItemView.bindMediaItem(currentItem);
                break;
            // Type 2 takes exactly the same path as type 1.
            case 2:
                mViewHolder.commentText.setVisibility(View.GONE);
                mViewHolder.mediaPlayer.setVisibility(View.VISIBLE);
                mViewHolder.imagePlayer.setVisibility(View.VISIBLE);
                mViewHolder.pdfPlayer.setVisibility(View.GONE);
                mViewHolder.audioPlayer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView ip_MsgIcon1 = (ImageView) mViewHolder.mediaPlayer.findViewById(R.id.ip_Msgimage);
                ip_MsgIcon1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ip_MsgIcon1.setMaxHeight(margin * 20);
                ip_MsgIcon1.setLayoutParams(relParams1);
                MediaItemView mediaItemView1 = new MediaItemView(context, row, currentItem.content);
                mediaItemView1.setCropVisible(false);
                mediaItemView1.favVisible = false;
                mediaItemView1.bindMediaItem(currentItem);
                break;
            case 3:
                mViewHolder.commentText.setVisibility(View.GONE);
                mViewHolder.mediaPlayer.setVisibility(View.VISIBLE);
                mViewHolder.imagePlayer.setVisibility(View.GONE);
                mViewHolder.pdfPlayer.setVisibility(View.GONE);
                mViewHolder.audioPlayer.setVisibility(View.VISIBLE);
                // A new audio player view is wired to the holder's audio container on each bind,
                // then its state is set up.
                AudioPlayerView audioPlayerView = new AudioPlayerView(this.context, mViewHolder.audioPlayer, currentItem.content, 0);
                audioPlayerView.setupPlayerState();
                break;
            case 4:
                mViewHolder.commentText.setVisibility(View.GONE);
                mViewHolder.mediaPlayer.setVisibility(View.VISIBLE);
                mViewHolder.imagePlayer.setVisibility(View.GONE);
                mViewHolder.pdfPlayer.setVisibility(View.VISIBLE);
                mViewHolder.audioPlayer.setVisibility(View.GONE);
                PdfAttachmentView pdfAttachmentView = new PdfAttachmentView(context, mViewHolder.pdfPlayer, currentItem.content);
                pdfAttachmentView.markAvailable();
                break;
        }
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    protected static class CommentHolder {

        View visibleRow;
        View photoLeft;
        View mediaPlayer;
        View contentHeader;
        IconTextView leftPointer;
        View content;
        ImageView creatorPhoto;
        IconTextView creatorPhotoFallback;
        TextView commentedBy;
        TextView commentedOn;
        TextView commentText;
        View imagePlayer;
        View audioPlayer;
        View pdfPlayer;
    }
}
