/*
 * Holds the fields shared by every feed post (ids, owner, timestamps, counters, display text, size
 * and position) as public mutable values. Its single constructor copies each argument into the
 * field of the same name; Post is the subclass that fills it.
 */
package app.feed;

public class PostBase
{
    public long postId;
    public String text;
    public int type;
    public int ownerType;
    public int ownerId;
    public int flags;
    public long createdAt;
    public long updatedAt;
    public String author;
    public int status;
    public int visibility;
    public String heading;
    public int replies;
    public long score;
    public int likes;
    public int views;
    public int shares;
    public int comments;

    public String summary;
    public long lastSeen;
    public String thumbnail;
    public int itemWidth;
    public int itemHeight;
    /**
     * The initial values here are always overwritten by the constructor, which takes x, top and
     * expanded as arguments.
     */
    public int x = 0;
    public int top = 0;
    public boolean expanded = false;

    public String tagline;
    public String footnote;
    public String caption;

    public int layoutMode;

    /**
     * The parameter order differs from the field order in places, for example summary comes after
     * comments. Callers must pass arguments positionally in exactly this order.
     */
    public PostBase(
            long postId,
            String text,
            int type,
            int ownerType,
            int ownerId,
            int flags,
            long createdAt,
            long updatedAt,
            String author,
            int status,
            int visibility,
            String heading,
            int replies,
            long score,
            int likes,
            int views,
            int shares,
            int comments,
            String summary,
            long lastSeen,
            String thumbnail,
            int itemWidth,
            int itemHeight,
            int x,
            int top,
            boolean expanded,
            String tagline,
            String footnote,
            String caption,
            int layoutMode
    )
    {
        this.postId = postId;
        this.text = text;
        this.type = type;
        this.ownerType = ownerType;
        this.ownerId = ownerId;
        this.flags = flags;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.author = author;
        this.status = status;
        this.visibility = visibility;
        this.heading = heading;
        this.replies = replies;
        this.score = score;
        this.likes = likes;
        this.views = views;
        this.shares = shares;
        this.comments = comments;

        this.summary = summary;
        this.lastSeen = lastSeen;
        this.thumbnail = thumbnail;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.x = x;
        this.top = top;
        this.expanded = expanded;

        this.tagline = tagline;
        this.footnote = footnote;
        this.caption = caption;

        this.layoutMode = layoutMode;
    }
}
