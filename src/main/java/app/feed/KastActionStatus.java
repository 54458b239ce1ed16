/*
 * Three independent flags set together by the constructor. Nothing here rules out combinations
 * such as closed but not active.
 */
package app.feed;

/**
 * Whether a kast asks the user for an action (a poll or form), whether it is closed, and whether
 * the user has already answered.
 */
public class KastActionStatus
{
    public boolean active;
    public boolean closed;
    public boolean answered;

    public KastActionStatus(boolean active, boolean closed, boolean answered)
    {
        this.active = active;
        this.closed = closed;
        this.answered = answered;
    }
}
