/*
 * Wraps either a chat thread or a channel as one feed source, plus view flags and a last-read
 * time. The constructor chosen decides which reference is set, and hasAccount records that choice
 * so getId knows which object to read.
 */
package app.feed;

public class Source
{
    public boolean hasAccount = false;
    public ChatThreadItem account = null;
    public ChannelDetails group = null;
    public boolean visible = true;
    public boolean enabled = false;
    public boolean muted = false;
    public boolean selected = false;
    public boolean expanded = false;
    public long lastRead = 0;

    public Source(ChatThreadItem account)
    {
        this.account = account;
        this.hasAccount = true;
        this.group = null;
    }

    public Source(ChannelDetails group)
    {
        this.group = group;
        this.account = null;
        this.hasAccount = false;
    }

    /**
     * Returns the chat thread's id when built from a ChatThreadItem, otherwise the channel's id.
     */
    public long getId()
    {
        return hasAccount? account.id : group.id;
    }
}
