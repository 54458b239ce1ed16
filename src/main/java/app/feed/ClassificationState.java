/*
 * A two-field value holder set once by its constructor; both fields stay public and mutable.
 */
package app.feed;

/**
 * One state of a kast classification: its id and the label shown for it.
 */
public class ClassificationState
{
    public long id;
    public String label;

    public ClassificationState(long id, String label)
    {
        this.id = id;
        this.label = label;
    }
}
