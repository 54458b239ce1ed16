package lib.data.core.model;

/**
 * A form that can be composed, with the server id of the channel it belongs to.
 */
public class FormItem
{
    public long serverChannelId;

    public FormItem(long serverChannelId)
    {
        this.serverChannelId = serverChannelId;
    }
}
