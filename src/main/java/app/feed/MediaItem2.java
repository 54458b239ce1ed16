package app.feed;

/**
 * Media entry for one of the listed contexts; type is null until set.
 */
public class MediaItem2 extends KastEvent
{
    public String url;
    public String thumbnailUrl;
    public String caption;
    public boolean cached = false;
    public long fileSize = 0;
    public long duration = 0;
    public long lastViewed = 0;
    public long expiry = 0;
    public MediaType type;

    public enum MediaType
    {
        KAST_MEDIA,
        KAST_CHAT_MEDIA,
        CHANNEL_CHAT_MEDIA,
        CHAT_MEDIA,
        FORM_MEDIA
    }
}
