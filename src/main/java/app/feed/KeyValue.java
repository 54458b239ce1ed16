/*
 * Holds one named value of any type together with an int kind, all set by the constructor.
 */
package app.feed;

public class KeyValue
{
    public int kind;
    public String key;
    public Object value;

    public KeyValue(String key, int kind, Object value)
    {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }
}
