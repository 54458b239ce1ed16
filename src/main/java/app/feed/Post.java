/*
 * Extends PostBase with sender, recipient, priority and a raw tag markup string. It keeps three
 * string maps (filter, display and sort values) that parseGroups fills from that markup. The
 * constructor passes most arguments to PostBase, starts the three maps as one shared empty map and
 * picks a random accent colour from an app resource array. parseGroups must be called before the
 * maps hold anything.
 */
package app.feed;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.HashMap;

public class Post extends PostBase
{
    public int kind;
    public int position;

    public String sender;
    public String recipient;
    public int priority;

    public String rawTags;

    /**
     * Until parseGroups runs, all three fields point at the same map, so a put through one of them
     * shows in all three.
     */
    public HashMap<String, String> filterValues;
    public HashMap<String, String> displayValues;
    public HashMap<String, String> sortValues;

    public int accentColor = 0;

    public Post(
        String summary,
        long updatedAt,
        long postId,
        int kind,
        int position,
        String sender,
        String recipient,
        int priority,
        String rawTags,
        String[] groupANames,
        String[] groupBNames,
        String[] groupCNames,
        int type,
        int ownerType,
        int ownerId,
        int flags,
        long createdAt,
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
        long lastSeen,
        String thumbnail,
        int itemWidth,
        String text,
        int itemHeight,
        int top,
        String tagline,
        String footnote,
        String caption,
        int layoutMode)
    {
        // kind is passed in PostBase's x slot, and expanded always starts false.
        super(
            postId,
            text,
            type,
            ownerType,
            ownerId,
            flags,
            createdAt,
            updatedAt,
            author,
            status,
            visibility,
            heading,
            replies,
            score,
            likes,
            views,
            shares,
            comments,
            summary,
            lastSeen,
            thumbnail,
            itemWidth,
            itemHeight,
            kind,
            top,
            false,
            tagline,
            footnote,
            caption,
            layoutMode
        );

        this.kind = kind;
        this.position = position;
        this.sender = sender;
        this.recipient = recipient;
        this.priority = priority;

        this.rawTags = rawTags;

        this.filterValues = new HashMap<String, String>();
        this.displayValues = this.filterValues;
        this.sortValues = this.filterValues;

        // The colour is picked at random for each post, so two posts built from the same data can
        // differ.
        this.accentColor = pickAccentColor();
    }

    /**
     * Rebuilds all three maps from the current rawTags on every call. Each map holds only the
     * names in its own list, and a null list gives an empty map.
     */
    public void parseGroups(String[] filterNames, String[] displayNames, String[] sortNames)
    {
        filterValues = extractFields(rawTags, filterNames);
        displayValues = extractFields(rawTags, displayNames);
        sortValues = extractFields(rawTags, sortNames);
    }

    // Reads the value of each named field from "<fi><fn>name</fn><fv><v>value</v>...</fi>" markup
    private HashMap<String, String> extractFields(String tagString, String[] fieldNames)
    {
        HashMap<String, String> result = new HashMap<String, String>();
        // A null tag string gives an empty map.
        if (tagString == null) return result;

        // Dropping the closing markers and splitting on the opening marker yields one piece per
        // field, plus a leading piece holding whatever came before the first field (often "").
        // That leading piece matches no name.
        String[] fields = tagString.replaceAll("</fi>", "").split("<fi>");
        for (String field : fields)
        {
            // A null name list leaves the map empty.
            if (fieldNames == null) break;
            for (String fieldName : fieldNames)
            {
                if (fieldName.isEmpty()) continue;
                // For each field, the first requested name whose exact "<fn>name</fn>" marker
                // appears wins. If several fields carry the same name, the later field's value
                // overwrites the earlier one.
                if (field.contains("<fn>" + fieldName + "</fn>"))
                {
                    // The 7 skips the length of the value opening marker. Only the first value in
                    // a field is read. A field that has the name but lacks either marker adds
                    // no value.
                    int valueStart = field.indexOf("<fv><v>");
                    int valueEnd = valueStart < 0 ? -1 : field.indexOf("</v>", valueStart + 7);
                    if (valueEnd < 0) break;
                    // Example: for "<fn>a</fn><fv><v>12</v></fv>", valueStart is 10, the value
                    // begins at 17 and "</v>" sits at 19, so "12" is stored under "a".
                    String fieldValue = field.substring(valueStart + 7, valueEnd);
                    result.put(fieldName, fieldValue);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks up an array resource named "mdcolor_500" in the app's package. If it exists, returns a
     * random entry, with the index running from 0 to length-1 because Math.random is below 1.
     * Otherwise returns black. The TypedArray is recycled after use, as Android requires.
     */
    private int pickAccentColor()
    {
        int colorValue = Color.BLACK;
        int resId = AppContext.instance.getResources().getIdentifier("mdcolor_" + "500", "array", AppContext.instance.getPackageName());
        if (resId != 0)
        {
            TypedArray ta = AppContext.instance.getResources().obtainTypedArray(resId);
            colorValue = ta.getColor((int)(Math.random() * ta.length()), Color.BLACK);
            ta.recycle();
        }
        return colorValue;
    }
}
