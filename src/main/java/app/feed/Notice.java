/*
 * Holds one serializable notice with title, body, int priority and expiry time, copied from the
 * constructor arguments.
 */
package app.feed;

import java.io.Serializable;

public class Notice implements Serializable
{
    public int noticeId;
    public String title;
    public int priority;
    public String body;
    public long expiresAt;

    public Notice(int noticeId, String title, int priority, String body, long expiresAt)
    {
        this.noticeId = noticeId;
        this.title = title;
        this.priority = priority;
        this.body = body;
        this.expiresAt = expiresAt;
    }
}
