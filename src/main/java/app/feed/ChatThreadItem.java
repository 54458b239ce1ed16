/*
 * Two constructors build the same kind of row. The longer one delegates to the shorter one for the
 * twenty shared values and then sets channelType. As a result, rows from the shorter constructor
 * leave channelType null and channel rows carry it. All values are copied as given; none are
 * checked against the thread type codes.
 */
package app.feed;

/**
 * One row of the chat thread list: a chat thread with its last message, or a channel offered for
 * a new chat. threadType is 1 or 2 for kast chats, 3 or 4 for channel chats and 5 for one-to-one
 * chats.
 */
public class ChatThreadItem
{
    public int id;
    public int unreadCount;
    public int threadType;
    public int contentType;
    public String date;
    public String content;
    public String fromName;
    public int authorType;
    public long channelId;
    public int thumbType;
    public int thumbMode;
    public String thumbPath;
    public String thumbUrl;
    public String title;
    public String subtitle;
    public long kastId;
    /**
     * Kept as given for every thread type; nothing here clears it when threadType is not 5.
     */
    public String oneToOneDestId;
    public int deliveryStatus;
    public int showStatus;
    /**
     * This is a stored int flag; this class does not filter or hide rows on it.
     */
    public int deleted;
    /**
     * Null when the shorter constructor built the row, and set only by the channel-row
     * constructor.
     */
    public String channelType;

    /**
     * The constructor copies each argument into its field without checks, so the argument order
     * must match the field order.
     */
    public ChatThreadItem(int id, int unreadCount, int threadType, int contentType, String date, String content,
                          String fromName, int authorType, long channelId, int thumbType, int thumbMode, String thumbPath,
                          String thumbUrl, String title, String subtitle, long kastId, String oneToOneDestId,
                          int deliveryStatus, int showStatus, int deleted)
    {
        this.id = id;
        this.unreadCount = unreadCount;
        this.threadType = threadType;
        this.contentType = contentType;
        this.date = date;
        this.content = content;
        this.fromName = fromName;
        this.authorType = authorType;
        this.channelId = channelId;
        this.thumbType = thumbType;
        this.thumbMode = thumbMode;
        this.thumbPath = thumbPath;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.kastId = kastId;
        this.oneToOneDestId = oneToOneDestId;
        this.deliveryStatus = deliveryStatus;
        this.showStatus = showStatus;
        this.deleted = deleted;
    }

    /**
     * A channel row, which also carries the channel's type code.
     */
    public ChatThreadItem(int id, int unreadCount, int threadType, int contentType, String date, String content,
                          String fromName, int authorType, long channelId, int thumbType, int thumbMode, String thumbPath,
                          String thumbUrl, String title, String subtitle, long kastId, String oneToOneDestId,
                          int deliveryStatus, int showStatus, int deleted, String channelType)
    {
        // Delegating keeps the shared field copying in one place, so a new shared field only needs
        // adding to the shorter constructor and to this call.
        this(id, unreadCount, threadType, contentType, date, content, fromName, authorType, channelId, thumbType,
                thumbMode, thumbPath, thumbUrl, title, subtitle, kastId, oneToOneDestId, deliveryStatus, showStatus, deleted);
        // Set after the delegated call, because the shorter constructor has no parameter for it.
        this.channelType = channelType;
    }
}
