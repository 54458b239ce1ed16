/*
 * Carries one chat message from the database to the message list. The constructor copies
 * thirty-four stored values into public fields in order, with no conversion. The three flags after
 * them are not columns; they hold list state and start as not selected, selectable and not
 * highlighted.
 */
package app.feed;

/**
 * One chat message row as read from the chat message table, with the list's selection state.
 * Status values are ints as stored: 0 none, 1 in progress, 2 done, 3 failed.
 */
public class ChatMessage
{
    public long id;
    public long chatId;
    public int mediaType;
    public String text;
    public String replyFromName;
    public String replyText;
    /**
     * This is kept as text while id is a long; the reply target is not resolved to a message here.
     */
    public String replyToId;
    public int replyMediaType;
    public int replyMediaStatus;
    public String creatorName;
    public String creatorPhone;
    public String creatorPhotoUrl;
    public String createdAt;
    public String receivedAt;
    public String fileName;
    public int creatorRole;
    /**
     * This is a stored int flag rather than a boolean, as are fromMe and the other flag fields
     * below.
     */
    public int isRead;
    public String messageUid;
    public int deliveryStatus;
    public int fromMe;
    public int systemType;
    public int downloadStatus;
    public int hasPreview;
    /**
     * Because this is an int, sizes above Integer.MAX_VALUE bytes (about 2 GB) cannot be held.
     */
    public int fileSize;
    public int streamingType;
    public int threadType;
    public int uploadStatus;
    public String mediaUrl;
    /**
     * This is a long, unlike fileSize; its unit is not fixed by anything in this class.
     */
    public long duration;
    public String fromDid;
    public int deleteStatus;
    public String deletedBy;
    /**
     * The coordinates are kept as the stored text and must be parsed before they can be used as
     * numbers.
     */
    public String latitude;
    public String longitude;

    /**
     * This is list state, not a column, so a row rebuilt from the database starts unselected
     * again.
     */
    public boolean selected = false;
    /**
     * Starts true for every row; neither the constructor nor any other code here changes it.
     */
    public boolean selectable = true;
    public boolean highlighted = false;

    /**
     * Thirty-four positional arguments with many neighbouring ints and Strings. A swapped pair
     * compiles without error, so call sites must follow this order exactly.
     */
    public ChatMessage(long id, long chatId, int mediaType, String text, String replyFromName, String replyText,
                       String replyToId, int replyMediaType, int replyMediaStatus, String creatorName, String creatorPhone,
                       String creatorPhotoUrl, String createdAt, String receivedAt, String fileName, int creatorRole,
                       int isRead, String messageUid, int deliveryStatus, int fromMe, int systemType, int downloadStatus,
                       int hasPreview, int fileSize, int streamingType, int threadType, int uploadStatus, String mediaUrl,
                       long duration, String fromDid, int deleteStatus, String deletedBy, String latitude, String longitude)
    {
        this.id = id;
        this.chatId = chatId;
        this.mediaType = mediaType;
        this.text = text;
        this.replyFromName = replyFromName;
        this.replyText = replyText;
        this.replyToId = replyToId;
        this.replyMediaType = replyMediaType;
        this.replyMediaStatus = replyMediaStatus;
        this.creatorName = creatorName;
        this.creatorPhone = creatorPhone;
        this.creatorPhotoUrl = creatorPhotoUrl;
        this.createdAt = createdAt;
        this.receivedAt = receivedAt;
        this.fileName = fileName;
        this.creatorRole = creatorRole;
        this.isRead = isRead;
        this.messageUid = messageUid;
        this.deliveryStatus = deliveryStatus;
        this.fromMe = fromMe;
        this.systemType = systemType;
        this.downloadStatus = downloadStatus;
        this.hasPreview = hasPreview;
        this.fileSize = fileSize;
        this.streamingType = streamingType;
        this.threadType = threadType;
        this.uploadStatus = uploadStatus;
        this.mediaUrl = mediaUrl;
        this.duration = duration;
        this.fromDid = fromDid;
        this.deleteStatus = deleteStatus;
        this.deletedBy = deletedBy;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
