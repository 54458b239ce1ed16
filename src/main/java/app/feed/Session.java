/*
 * Holds one serializable session section, of the kind Layout groups three of. The constructor
 * assigns every field except enabled, which therefore stays false. Two arguments are converted on
 * the way in: the int pinned becomes a boolean, and the text argument is stored as title.
 */
package app.feed;

import java.io.Serializable;

public class Session implements Serializable
{
    public long createdAt;
    public String body;
    public String author;
    public String subject;
    public String extra;
    public int kind;
    public int order;
    public int group;
    public int index;

    public String token;
    public int version;
    public int size;
    public String url;
    public int rating;
    public String description;

    public int start;
    public int end;
    public String location;

    /**
     * These initial values are replaced by the constructor, so they only show in a Session whose
     * fields are later read before… no constructor path skips them; only enabled keeps its
     * default.
     */
    public int status = 0;
    public String note = "";

    public int priority = 0;
    public int rank = 0;
    public int score = 0;
    public int count = 0;
    public boolean pinned = false;

    public String label = "";
    public boolean hidden = false;
    public boolean enabled = false;

    public long timestamp = 0;
    public int flags = 0;
    public int level = 0;
    public int mode = 0;

    public String title = "";

    public int width = 0, height = 0, depth = 0;

    /**
     * The parameter order does not follow the field order: body comes first and createdAt seventh.
     * Swapping two same-typed arguments compiles silently.
     */
    public Session(
            String body,
            String author,
            int order,
            String subject,
            String extra,
            int kind,
            long createdAt,

            int group,
            int index,

            String token,
            int version,
            int size,
            String url,
            int rating,
            String description,

            int start,
            int end,
            String location,

            int status,
            String note,

            int priority,
            int rank,
            int score,
            int count,
            int pinned,

            String label,
            boolean hidden,
            long timestamp,
            int flags,
            int level,
            int mode,
            String text,
            int width,
            int height,
            int depth
    )
    {
        this.createdAt = createdAt;
        this.body = body;
        this.author = author;
        this.subject = subject;
        this.extra = extra;
        this.kind = kind;
        this.order = order;
        this.group = group;
        this.index = index;

        this.token = token;
        this.version = version;
        this.size = size;
        this.url = url;
        this.rating = rating;
        this.description = description;

        this.start = start;
        this.end = end;
        this.location = location;

        this.status = status;
        this.note = note;

        this.priority = priority;
        this.rank = rank;
        this.score = score;
        this.count = count;
        // Only 1 counts as pinned; 0, 2 or -1 all give false.
        this.pinned = (pinned == 1);

        this.label = label;
        this.hidden = hidden;

        this.timestamp = timestamp;
        this.flags = flags;
        this.level = level;
        this.mode = mode;

        // The text argument is stored in title.
        this.title = text;

        // height is assigned before width here, unlike the parameter order.
        this.height = height;
        this.width = width;
        this.depth = depth;
    }
}
