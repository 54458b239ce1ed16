/*
 * Holds the state of one media item as public mutable fields on top of KastEvent. The class
 * declares no constructor, so each field starts at its declared default (false, 0 or "") or
 * otherwise at 0 or null. Callers fill the fields in directly.
 */
package app.feed;

public class MediaItem2 extends KastEvent
{
    public String url;
    public String thumbnailUrl;
    public String caption;
    public boolean selected = false;
    public long fileSize = 0;
    public long duration = 0;
    public long lastViewed = 0;
    public long expiry = 0;
    public MediaType type;

    public String previewPath = "";
    public int mediaType;
    public int downloadState;
    public long mediaSize;
    public boolean shareable = false;
    public boolean deletable = false;
    public String fileName = "";
    public String receivedDate;
    public String title;
    public String senderName;
    public String thumbnail;
    public String extra;
    public String mediaUrl;
    public int urlType;
    public int flags;
    public int kind;
    public int progress;
    public long ownerId;
    public long userId;
    public long kastId;
    public long serverKastId;
    public long position;
    public long timestamp;
    public String modifiedOn;
    public boolean isPreview = false;
    public boolean autoDownload = false;

    /**
     * Classifies the item by the context it belongs to: a kast, a kast chat, a channel chat, a
     * plain chat or a form.
     */
    public enum MediaType
    {
        KAST_MEDIA,
        KAST_CHAT_MEDIA,
        CHANNEL_CHAT_MEDIA,
        CHAT_MEDIA,
        FORM_MEDIA
    }
}
