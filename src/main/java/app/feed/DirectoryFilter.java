/*
 * A filter value built from its five strings that always starts unticked, whatever values it
 * carries. The constructor never sets selected, so callers flip it as the user ticks or clears
 * values.
 */
package app.feed;

/**
 * One value of a form directory filter: the field key and value it matches, the names shown for
 * its group and value, and whether the user ticked it.
 */
public class DirectoryFilter
{
    public String key;
    public String value;
    public String groupName;
    public String displayName;
    public String valueText;
    public boolean selected = false;

    public DirectoryFilter(String key, String value, String groupName, String displayName, String valueText)
    {
        this.key = key;
        this.value = value;
        this.groupName = groupName;
        this.displayName = displayName;
        this.valueText = valueText;
    }
}
