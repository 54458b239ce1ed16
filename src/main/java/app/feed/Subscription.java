/*
 * A plain holder set by its constructor; enabled stays public and mutable, so a toggle can flip it
 * in place.
 */
package app.feed;

/**
 * A subscription group of a channel that the user can switch on or off.
 */
public class Subscription
{
    public long groupId;
    public String name;
    public boolean enabled;

    public Subscription(long groupId, String name, boolean enabled)
    {
        this.groupId = groupId;
        this.name = name;
        this.enabled = enabled;
    }
}
