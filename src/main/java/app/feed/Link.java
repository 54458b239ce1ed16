/*
 * Holds one link's ids, URL, title and int kind, each copied as is by the constructor.
 */
package app.feed;

public class Link
{
    public long linkId;
    public long ownerId;

    public String url;
    public String title;

    public int kind;

    public Link(long linkId, long ownerId, String url, String title, int kind)
    {
        this.linkId = linkId;
        this.ownerId = ownerId;
        this.url = url;
        this.title = title;
        this.kind = kind;
    }
}
