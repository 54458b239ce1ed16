/*
 * The constructor sets only the kind of target; every other field is set by callers after
 * construction. The string fields start empty rather than null, so they can be shown or compared
 * without null checks even when a caller never sets them.
 */
package app.feed;

/**
 * A target offered on the share screen: a kast channel, a kast chat, a channel chat or a
 * one-to-one chat.
 */
public class ChannelItem
{
    public enum ItemType
    {
        Kast,
        KastChat,
        ChannelChat,
        OnetoOneChat
    }

    public ItemType type;
    public String title = "";
    public String subtitle = "";
    public String imageUrl = "";
    public String filePath = "";
    public long channelId;
    public long serverChannelId;
    public long threadId;
    public long kastId;
    public int channelType;
    public int threadType;
    public int mediaType;
    public int authorType;
    public int subscriberAuthType;
    public String channelCategory = "";

    public ChannelItem(ItemType type)
    {
        this.type = type;
    }
}
