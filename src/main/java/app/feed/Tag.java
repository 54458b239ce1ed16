/*
 * Holds one serializable tag with name, colour string, count, weight and sort order, copied from
 * the constructor arguments.
 */
package app.feed;

import java.io.Serializable;

public class Tag implements Serializable
{
    public int tagId;
    public String name;
    public String color;
    public int count;
    public int weight;
    public int sortOrder;

    /**
     * Creates a tag with the given values.
     */
    public Tag(int tagId, String name, String color, int count, int weight, int sortOrder)
    {
        this.tagId = tagId;
        this.name = name;
        this.color = color;
        this.count = count;
        this.weight = weight;
        this.sortOrder = sortOrder;
    }
}
