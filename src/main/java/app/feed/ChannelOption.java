/*
 * A plain value holder filled once by its constructor. Nothing here ensures that only one option
 * in a list is the default.
 */
package app.feed;

/**
 * A selectable option row (for example a sort field): its id, field name, display text and
 * whether it is the default.
 */
public class ChannelOption
{
    public long id;
    public String title;
    public String subtitle;
    public boolean isDefault;

    public ChannelOption(long id, String title, String subtitle, boolean isDefault)
    {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.isDefault = isDefault;
    }
}
