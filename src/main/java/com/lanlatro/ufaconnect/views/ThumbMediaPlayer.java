/*
 * Each thumbnail keeps the whole list and an index into it. Every setter ends in bind, which
 * clears all overlays and redraws them from the current item's mediaType and downloadState. Taps
 * go through onTap, which either toggles the selection or tells the listener and then opens the
 * item by its type. Audio state lives in the static mediaPlayer and playingView, so a clip started
 * in one thumbnail first stops the clip of another. The playbackTick runnable moves the bar only
 * for the thumbnail that owns the player.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.activities.FullScreenImageAMainActivity;
import com.lanlatro.ufaconnect.activities.FullScreenVideoActivity;
import com.lanlatro.ufaconnect.activities.YoutubeActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.feed.KastEvent;
import app.feed.MediaItem2;

/**
 * Thumbnail of one media item of a list (kast media, web store media or a gallery cell). It shows
 * the item's preview, a play mark for video, audio and YouTube links, and the download progress.
 * A tap tells the MediaClickListener and then opens the item once it is on the device: images and
 * videos in the full-screen viewers, YouTube links in the YouTube screen, and audio is played here
 * with a MediaPlayer (a second tap pauses), the progress bar following the playback. A long press
 * starts selection mode, shared by all thumbnails; in selection mode a tap toggles the item.
 * mediaType: 1 image, 2 video, 3 audio, 4 pdf, 5 YouTube link, 7 to 9 documents; downloadState 2
 * means the file is on the device.
 */
public class ThumbMediaPlayer extends FrameLayout
{
    /**
     * Static, so every thumbnail is in the same mode at once: while it is true, onTap toggles
     * item.selected instead of opening the item, and bind shows the mark of selected items.
     */
    public static boolean selectionMode = false;

    /**
     * Told of every tap made outside selection mode, before the item is opened, even when the item
     * cannot be opened yet.
     */
    public interface MediaClickListener
    {
        void onKastEvent(KastEvent event);
    }

    /**
     * Gets the list index of the item whose selection a tap has just toggled.
     */
    public interface SelectionListener
    {
        void onSelected(int position);
    }

    /** The one audio clip playing across all thumbnails, and the thumbnail that plays it. */
    static MediaPlayer mediaPlayer;
    /**
     * Both are set together in toggleAudio and cleared together in releasePlayer; bind and
     * playbackTick compare playingView with this to tell whether the shared player is theirs.
     */
    static ThumbMediaPlayer playingView;

    /**
     * The whole list is kept, not only the shown item, because the image viewer is handed the list
     * and the position. The list is stored as given, so setMediaType changes the caller's own
     * item.
     */
    ArrayList<MediaItem2> mediaList = new ArrayList<>();
    /**
     * Index of the shown item; current() returns null when it falls outside the list.
     */
    int currentPosition = 0;
    SelectionListener selectionListener;
    MediaClickListener clickListener;
    boolean fromGallery = false;
    /**
     * Set by setWebstoreMedia; while it is true, isLocal accepts any non-empty path.
     */
    boolean webstore = false;
    /**
     * Reset to false in bind for each YouTube item; while it is false, onTap opens no YouTube
     * screen.
     */
    boolean hasYoutubeLink = false;

    final ImageView thumbnail;
    final YouTubeThumbnailView youtubeThumbnail;
    final ProgressBar youtubeLoader;
    final IconTextView youtubeIcon;
    final TextView networkErrorLabel;
    final IconTextView playButton;
    final ProgressBar progressBar;
    final View selectionMark;
    /**
     * Bound to the main looper, so playbackTick always runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable playbackTick = new Runnable()
    {
        @Override
        public void run()
        {
            // Reschedules itself only while this thumbnail owns a playing player. A pause, a
            // release or another thumbnail taking over ends the loop, so resuming must post it
            // again.
            if (mediaPlayer != null && playingView == ThumbMediaPlayer.this && mediaPlayer.isPlaying())
            {
                // The clip's duration becomes the bar's maximum, kept at least 1 so that an
                // unknown duration (getDuration gives -1) still leaves a valid range;
                // setProgressBar puts 100 back for downloads.
                progressBar.setMax(Math.max(1, mediaPlayer.getDuration()));
                progressBar.setProgress(mediaPlayer.getCurrentPosition());
                // Every 500 ms, so a 60000 ms clip moves the bar about 120 times.
                handler.postDelayed(this, 500);
            }
        }
    };

    public ThumbMediaPlayer(Context context)
    {
        this(context, null);
    }

    public ThumbMediaPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Children stack in the order they are added: the picture is at the bottom, and
        // selectionMark, added last, covers everything when it is shown.
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        youtubeThumbnail = new YouTubeThumbnailView(context);
        youtubeThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        youtubeThumbnail.setVisibility(GONE);
        addView(youtubeThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        youtubeLoader = new ProgressBar(context);
        youtubeLoader.setVisibility(GONE);
        addView(youtubeLoader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        youtubeIcon = new IconTextView(context);
        youtubeIcon.setText("{fa-youtube-play}");
        youtubeIcon.setTextSize(40);
        youtubeIcon.setTextColor(Color.RED);
        youtubeIcon.setVisibility(GONE);
        addView(youtubeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        networkErrorLabel = new TextView(context);
        networkErrorLabel.setText("Network error");
        networkErrorLabel.setTextColor(Color.WHITE);
        networkErrorLabel.setVisibility(GONE);
        addView(networkErrorLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        playButton = new IconTextView(context);
        playButton.setText("{fa-play-circle}");
        playButton.setTextSize(40);
        playButton.setTextColor(Color.WHITE);
        playButton.setVisibility(GONE);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Horizontal bar pinned to the bottom edge; it shows the download percent, and while a
        // clip plays, the playback position.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        selectionMark = new View(context);
        selectionMark.setBackgroundColor(Color.parseColor("#7b8b74ff"));
        selectionMark.setVisibility(GONE);
        addView(selectionMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // One listener serves the frame and each child that takes taps. A child with its own
        // listener keeps the touch, so without this a tap on the picture or on the play icon would
        // not reach onTap.
        OnClickListener tap = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTap();
            }
        };
        setOnClickListener(tap);
        playButton.setOnClickListener(tap);
        youtubeIcon.setOnClickListener(tap);
        // Long-press handlers go on the same views for the same reason: a clickable child keeps
        // the long press from reaching the frame.
        setOnLongClickListener(new ThumbHoldListener(this));
        thumbnail.setOnLongClickListener(new ThumbLongTapListener(this));
        playButton.setOnLongClickListener(new ThumbLongClickListener(this));
        youtubeIcon.setOnLongClickListener(new ThumbLongPressListener(this));
        thumbnail.setOnClickListener(tap);
    }

    /**
     * Shows the first item of the list.
     */
    public void setMedia(ArrayList<MediaItem2> items, MediaClickListener listener, boolean fromGallery)
    {
        setMediaAt(items, listener, 0, fromGallery);
    }

    /**
     * Shows the first item of a web store list, whose paths are URLs.
     */
    public void setWebstoreMedia(ArrayList<MediaItem2> items, boolean fromGallery)
    {
        webstore = true;
        // No click listener for web store media, so a tap only opens the item.
        setMediaAt(items, null, 0, fromGallery);
    }

    public void setMediaAt(ArrayList<MediaItem2> items, MediaClickListener listener, int position, boolean fromGallery)
    {
        // All four fields are replaced before bind, which reads them.
        this.mediaList = items;
        this.clickListener = listener;
        this.currentPosition = position;
        this.fromGallery = fromGallery;
        bind();
    }

    public void setSelectionListner(SelectionListener listener)
    {
        this.selectionListener = listener;
    }

    /**
     * Records a new download state for the shown item and redraws it.
     */
    public void setMediaType(int downloadState)
    {
        // The state is written into the list's own item, so it outlives a later setMediaAt with
        // the same list. bind then shows the bar for state 1 and hides it for any other state.
        MediaItem2 item = current();
        if (item == null)
            return;
        item.downloadState = downloadState;
        bind();
    }

    /**
     * Shows download progress in percent; the bar hides at 0 and at 100.
     */
    public void setProgressBar(int percent)
    {
        // The maximum is reset because playbackTick sets it to the clip's duration. For example,
        // 45 shows the bar at 45 of 100, while 0 and 100 hide it.
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        progressBar.setVisibility(percent > 0 && percent < 100 ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the selection mark of the shown item.
     */
    public void updateSelection(boolean show)
    {
        MediaItem2 item = current();
        // A mark needs both show and item.selected, so show false hides every mark and show true
        // shows only the selected ones.
        selectionMark.setVisibility(show && item != null && item.selected ? VISIBLE : GONE);
    }

    /**
     * Splits a YouTube link into its video id (index 0) and playlist id (index 1); a missing part
     * is "". Handles youtu.be/ID links and the v= and list= parameters.
     */
    public ArrayList<String> decodeVideoPlayList(String url)
    {
        String video = "";
        String playlist = "";
        if (url != null && !url.isEmpty())
        {
            // For example, a youtu.be link whose last segment is X gives [X, ""], and a link with
            // v=X and list=Y gives [X, Y]. When a youtu.be path and v= are both present, v wins
            // because it is read later.
            Uri uri = Uri.parse(url);
            String host = uri.getHost() == null ? "" : uri.getHost();
            if (host.endsWith("youtu.be") && uri.getLastPathSegment() != null)
                video = uri.getLastPathSegment();
            // getQueryParameter throws on opaque URIs, so parameters are read only from
            // hierarchical ones.
            if (uri.isHierarchical())
            {
                if (uri.getQueryParameter("v") != null)
                    video = uri.getQueryParameter("v");
                if (uri.getQueryParameter("list") != null)
                    playlist = uri.getQueryParameter("list");
            }
        }
        // There are always two entries, so callers read index 0 and 1 without checks; null or
        // empty input gives ["", ""].
        ArrayList<String> ids = new ArrayList<>();
        ids.add(video);
        ids.add(playlist);
        return ids;
    }

    /**
     * Stops and frees the audio clip a thumbnail is playing, if any.
     */
    public static void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            // release frees the player whether it is playing, paused or finished. The field is
            // nulled so that bind and playbackTick see no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingView != null)
        {
            // The owning thumbnail's bar and icon are reset here because its bind does not run on
            // release.
            playingView.progressBar.setVisibility(GONE);
            playingView.playButton.setText("{fa-play-circle}");
            playingView = null;
        }
    }

    MediaItem2 current()
    {
        // Null for a null list or an index out of range; every caller treats null as nothing to
        // show or do.
        if (mediaList == null || currentPosition < 0 || currentPosition >= mediaList.size())
            return null;
        return mediaList.get(currentPosition);
    }

    void bind()
    {
        MediaItem2 item = current();
        // Every overlay is reset first so nothing of the previously bound item remains; only the
        // parts the new item needs are shown again below.
        thumbnail.setImageBitmap(null);
        youtubeThumbnail.setVisibility(GONE);
        youtubeLoader.setVisibility(GONE);
        youtubeIcon.setVisibility(GONE);
        networkErrorLabel.setVisibility(GONE);
        playButton.setVisibility(GONE);
        // Download state 1 shows the bar, and setProgressBar then fills it.
        progressBar.setVisibility(item != null && item.downloadState == 1 ? VISIBLE : GONE);
        // Reads the shared selectionMode, so a rebind keeps the mark in step with the current
        // mode.
        updateSelection(selectionMode);
        if (item == null)
            return;

        // YouTube items skip the Glide preview and the play mark. The YouTubeThumbnailView holds
        // the picture, with the loader showing meanwhile, and youtubeIcon stays hidden here.
        if (item.mediaType == 5)
        {
            hasYoutubeLink = false;
            youtubeThumbnail.setVisibility(VISIBLE);
            youtubeLoader.setVisibility(VISIBLE);
            youtubeThumbnail.initialize("YOUR_YOUTUBE_API_KEY", new ThumbnailInitListener(this));
            return;
        }

        // Null means there is nothing to show yet, and the picture stays empty because it was
        // cleared above.
        String preview = previewSource(item);
        if (preview != null)
        {
            // URLs go to Glide as strings and local paths as File, so a preview starting with http
            // loads over the network.
            if (preview.startsWith("http"))
                Glide.with(getContext()).load(preview).into(thumbnail);
            else
                Glide.with(getContext()).load(new File(preview)).into(thumbnail);
        }
        // Videos and audio get the play mark; images and documents get none.
        if (item.mediaType == 2 || item.mediaType == 3)
            playButton.setVisibility(VISIBLE);
        // If this thumbnail owns the shared player, the icon shows pause while the clip plays and
        // play while it is paused, so a rebind keeps the shown state.
        if (playingView == this && mediaPlayer != null)
            playButton.setText(mediaPlayer.isPlaying() ? "{fa-pause-circle}" : "{fa-play-circle}");
    }

    /**
     * The picture to show: a downloaded image itself, else its preview file, else the preview
     * URL.
     */
    String previewSource(MediaItem2 item)
    {
        // For example, a type 1 item for which isLocal holds shows its own file, a video with an
        // http previewPath shows that URL, and a previewPath naming a missing file gives null.
        if (item.mediaType == 1 && isLocal(item))
            return item.filePath;
        if (item.previewPath == null || item.previewPath.isEmpty())
            return null;
        if (item.previewPath.startsWith("http") || new File(item.previewPath).exists())
            return item.previewPath;
        return null;
    }

    boolean isLocal(MediaItem2 item)
    {
        // A path counts when it is non-empty and one of three holds: web store mode, a path
        // starting with http, or an existing file. A null or empty path never counts.
        return item.filePath != null && !item.filePath.isEmpty()
                && (webstore || item.filePath.startsWith("http") || new File(item.filePath).exists());
    }

    void onTap()
    {
        MediaItem2 item = current();
        if (item == null)
            return;
        // Selection mode is checked first, so while selecting, the click listener is not told and
        // nothing opens.
        if (selectionMode)
        {
            item.selected = !item.selected;
            updateSelection(true);
            if (selectionListener != null)
                selectionListener.onSelected(currentPosition);
            return;
        }
        // The listener hears every tap that gets this far, even on an item that opens nothing
        // below.
        if (clickListener != null)
            clickListener.onKastEvent(item);
        if (item.mediaType == 5)
        {
            if (!hasYoutubeLink)
                return;
            // mediaUrl is preferred, and filePath is used when it is null. The two ids go out as
            // separate extras, each "" when absent.
            ArrayList<String> ids = decodeVideoPlayList(item.mediaUrl != null ? item.mediaUrl : item.filePath);
            Intent intent = new Intent(getContext(), YoutubeActivity.class);
            intent.putExtra("videoid", ids.get(0));
            intent.putExtra("playlistid", ids.get(1));
            // NEW_TASK lets startActivity work when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            return;
        }
        // Images, videos, audio and pdf open only when isLocal holds; other types fall through to
        // the empty default.
        if (!isLocal(item))
            return;
        switch (item.mediaType)
        {
            case 1:
            {
                Intent intent = new Intent(getContext(), FullScreenImageAMainActivity.class);
                // The viewer gets the list and the position so it can start on this image; the
                // video viewer below gets only the item.
                intent.putExtra("mediaData", mediaList);
                intent.putExtra("mediaDataPosition", currentPosition);
                intent.putExtra("mediaFromGallery", fromGallery);
                intent.putExtra("iswebstore", webstore);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            }
            case 2:
            {
                Intent intent = new Intent(getContext(), FullScreenVideoActivity.class);
                intent.putExtra("mediaData", item);
                intent.putExtra("iswebstore", webstore);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            }
            case 3:
                toggleAudio(item);
                break;
            case 4:
                AppContext.instance.openReader(getContext(), item.filePath);
                break;
            default:
                break;
        }
    }

    void toggleAudio(MediaItem2 item)
    {
        // Another tap on the thumbnail that owns the player pauses or resumes it. Resuming posts
        // the tick again because it stopped when the clip paused.
        if (playingView == this && mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                playButton.setText("{fa-play-circle}");
            }
            else
            {
                mediaPlayer.start();
                playButton.setText("{fa-pause-circle}");
                handler.post(playbackTick);
            }
            return;
        }
        // Another thumbnail's clip is stopped and its views reset before this one starts, so only
        // one clip plays at a time.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try
        {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(item.filePath);
            // prepare blocks until the file is ready. On failure the new player is freed and this
            // thumbnail stays as it was, with the earlier clip already stopped.
            player.prepare();
        }
        catch (IOException | IllegalStateException e)
        {
            player.release();
            return;
        }
        // When the clip ends, releasePlayer hides this bar and puts the play icon back.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                releasePlayer();
            }
        });
        // The shared fields are set before the tick is posted, since the tick checks that this
        // thumbnail owns a playing player.
        mediaPlayer = player;
        playingView = this;
        // The bar starts empty, and the first tick sets its maximum to the clip's duration.
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
        playButton.setText("{fa-pause-circle}");
        player.start();
        handler.post(playbackTick);
    }
}
