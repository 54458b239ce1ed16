/*
 * A wide, flat holder for one channel list row. The constructor copies thirty-eight values
 * straight into public fields with no conversion or checks, so the argument order must match the
 * field order exactly. Many yes/no flags are kept as ints rather than booleans. Three separate
 * Date fields hold the row's timestamps, and each is filled from its own argument.
 */
package app.feed;

import java.util.Date;

/**
 * One channel row as listed on the home screen, with a summary of its last message.
 */
public class ChannelDetails
{
    public long id;
    public long serverId;
    public String name;
    public String handle;
    public String category;
    public int type;
    /**
     * This is separate from lastMsgContType further down. The constructor fills each from its own
     * argument, so the two can hold different values.
     */
    public int lastMsgContentType;
    public String lastMsgContent;
    public int lastMsgIsMine;
    public int lastMsgDeliveryStatus;
    public String lastMsgFromName;
    /**
     * chatUnreadCount and unreadCount are independent counts; neither is derived from the other
     * here.
     */
    public int chatUnreadCount;
    public int unreadCount;
    public int notificationEnabled;
    public int approvalStatus;
    public int authorType;
    public int subscriberAuthType;
    public int lastMsgContType;
    public int participated;
    public int pollClosed;
    public int hasNewUpdate;
    public int approvalReceipt;
    /**
     * The Date is stored by reference, so a caller that later changes the Date object it passed
     * also changes this row; the same holds for kastDate and chatDate.
     */
    public Date lastMsgReceivedOn;
    public String logoUrl;
    public int lastMsgRead;
    public int shareMobileAgreed;
    public int mobileVerificationRequired;
    public int shareLocationAgreed;
    public int locationRequired;
    public String lastMsgTitle;
    public String accountHandle;
    public int subscriptionApprovalStatus;
    public int lastChatRead;
    public Date kastDate;
    public Date chatDate;
    public String description;
    public int categoryId;
    public int categoryWeight;

    /**
     * The constructor takes thirty-eight positional arguments with long runs of neighbouring ints
     * and Strings. Swapping two of the same type compiles without error and silently puts values
     * in the wrong fields, so every call site must follow this exact order.
     */
    public ChannelDetails(long id, long serverId, String name, String handle, String category, int type,
                          int lastMsgContentType, String lastMsgContent, int lastMsgIsMine, int lastMsgDeliveryStatus,
                          String lastMsgFromName, int chatUnreadCount, int unreadCount, int notificationEnabled,
                          int approvalStatus, int authorType, int subscriberAuthType, int lastMsgContType, int participated,
                          int pollClosed, int hasNewUpdate, int approvalReceipt, Date lastMsgReceivedOn, String logoUrl,
                          int lastMsgRead, int shareMobileAgreed, int mobileVerificationRequired, int shareLocationAgreed,
                          int locationRequired, String lastMsgTitle, String accountHandle, int subscriptionApprovalStatus,
                          int lastChatRead, Date kastDate, Date chatDate, String description, int categoryId, int categoryWeight)
    {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.handle = handle;
        this.category = category;
        this.type = type;
        this.lastMsgContentType = lastMsgContentType;
        this.lastMsgContent = lastMsgContent;
        this.lastMsgIsMine = lastMsgIsMine;
        this.lastMsgDeliveryStatus = lastMsgDeliveryStatus;
        this.lastMsgFromName = lastMsgFromName;
        this.chatUnreadCount = chatUnreadCount;
        this.unreadCount = unreadCount;
        this.notificationEnabled = notificationEnabled;
        this.approvalStatus = approvalStatus;
        this.authorType = authorType;
        this.subscriberAuthType = subscriberAuthType;
        this.lastMsgContType = lastMsgContType;
        this.participated = participated;
        this.pollClosed = pollClosed;
        this.hasNewUpdate = hasNewUpdate;
        this.approvalReceipt = approvalReceipt;
        this.lastMsgReceivedOn = lastMsgReceivedOn;
        this.logoUrl = logoUrl;
        this.lastMsgRead = lastMsgRead;
        this.shareMobileAgreed = shareMobileAgreed;
        this.mobileVerificationRequired = mobileVerificationRequired;
        this.shareLocationAgreed = shareLocationAgreed;
        this.locationRequired = locationRequired;
        this.lastMsgTitle = lastMsgTitle;
        this.accountHandle = accountHandle;
        this.subscriptionApprovalStatus = subscriptionApprovalStatus;
        this.lastChatRead = lastChatRead;
        this.kastDate = kastDate;
        this.chatDate = chatDate;
        this.description = description;
        this.categoryId = categoryId;
        this.categoryWeight = categoryWeight;
    }
}
