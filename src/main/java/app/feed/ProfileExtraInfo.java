/*
 * A value holder set by its constructor; value holds the user's entry as text, with no type or
 * length checks.
 */
package app.feed;

/**
 * A custom profile field defined by the app: its id, label and the user's value.
 */
public class ProfileExtraInfo
{
    public long fieldId;
    public String label;
    public String value;

    public ProfileExtraInfo(long fieldId, String label, String value)
    {
        this.fieldId = fieldId;
        this.label = label;
        this.value = value;
    }
}
