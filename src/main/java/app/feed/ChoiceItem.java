/*
 * Pairs a classification with its array of allowed states. The array is held by reference, so
 * later changes to it show through here.
 */
package app.feed;

/**
 * A kast classification offered in the compose dialog, with the states that may be chosen under it.
 */
public class ChoiceItem
{
    public long id;
    public String label;
    public ClassificationState[] states;

    public ChoiceItem(long id, String label, ClassificationState[] states)
    {
        this.id = id;
        this.label = label;
        this.states = states;
    }
}
