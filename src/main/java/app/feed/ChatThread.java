/*
 * A flat holder for one thread list row. The constructor copies twenty-four values into public
 * fields unchanged, so the order of its arguments must match the order the caller supplies the
 * columns in.
 */
package app.feed;

/**
 * One chat thread of a channel or kast, with its last message, as listed in the thread list.
 * state holds the thread type.
 */
public class ChatThread
{
    /**
     * The int row id and the text threadId are separate identifiers, and neither is derived from
     * the other.
     */
    public int id;
    public String threadId;
    public int unreadCount;
    public int state;
    public int mediaType;
    /**
     * Kept as text as received; no date parsing happens here.
     */
    public String timestamp;
    public String text;
    public String senderName;
    public String senderPhone;
    public int senderType;
    public String avatarUrl;
    public String name;
    public String phone;
    /**
     * kastId and channelId are longs, unlike the int id above, so they cannot be assigned between
     * each other without a cast.
     */
    public long kastId;
    public long channelId;
    public int thumbType;
    public int thumbMode;
    /**
     * Both thumbPath and previewUrl are stored as given, and nothing in this class picks between
     * them.
     */
    public String thumbPath;
    public String previewUrl;
    public String title;
    public String channelName;
    public String senderId;
    public int deliveryStatus;
    public int showStatus;

    /**
     * Several String arguments sit side by side (senderName and senderPhone, name and phone), so
     * swapping a pair compiles without error and silently mislabels the row.
     */
    public ChatThread(int id, String threadId, int unreadCount, int state, int mediaType, String timestamp, String text,
                      String senderName, String senderPhone, int senderType, String avatarUrl, String name, String phone,
                      long kastId, long channelId, int thumbType, int thumbMode, String thumbPath, String previewUrl,
                      String title, String channelName, String senderId, int deliveryStatus, int showStatus)
    {
        this.id = id;
        this.threadId = threadId;
        this.unreadCount = unreadCount;
        this.state = state;
        this.mediaType = mediaType;
        this.timestamp = timestamp;
        this.text = text;
        this.senderName = senderName;
        this.senderPhone = senderPhone;
        this.senderType = senderType;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.phone = phone;
        this.kastId = kastId;
        this.channelId = channelId;
        this.thumbType = thumbType;
        this.thumbMode = thumbMode;
        this.thumbPath = thumbPath;
        this.previewUrl = previewUrl;
        this.title = title;
        this.channelName = channelName;
        this.senderId = senderId;
        this.deliveryStatus = deliveryStatus;
        this.showStatus = showStatus;
    }
}
