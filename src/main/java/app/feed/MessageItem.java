/*
 * A field-only holder with no constructor: callers set each public field after creating it. The
 * string fields start empty rather than null, so a row can be drawn before every value is filled.
 */
package app.feed;

/**
 * A kast row in the unread and message lists, with its channel, media and chat summary.
 * readFlag 0 means unread.
 */
public class MessageItem
{
    public long id;
    public String title = "";
    public String summary = "";
    public String timestamp;
    public boolean selected = false;
    public int itemType;
    public int badgeState;
    public int badgeVariant;
    public int flashing;
    public int statusType;
    public int actionType;
    public int readFlag;
    public int redStatus;
    public int alertLevel;
    public long channelId;
    public String channelName = "";
    public int mediaType;
    public int mediaKind;
    public String localPath = "";
    public String imageUrl = "";
    public int chatType;
    public int chatCount;
    /**
     * Held as a long while chatCount is an int; the class never links the two values.
     */
    public long hasComments;
    public int chatColorFlag;
    public long authorId;
    public String authorHandle = "";
    public String authorName = "";
}
