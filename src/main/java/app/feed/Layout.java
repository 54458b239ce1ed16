/*
 * Groups three Session sections, top, middle and bottom, into one serializable value. isFinal
 * starts false, and the constructor does not touch it.
 */
package app.feed;

import java.io.Serializable;

public class Layout implements Serializable
{
    public Session top;
    public Session middle;
    public Session bottom;

    public boolean isFinal = false;

    public Layout(Session top, Session middle, Session bottom)
    {
        this.top = top;
        this.middle = middle;
        this.bottom = bottom;
    }
}
