/*
 * Serializable so that subclasses can travel as intent extras; filePath starts empty, not null.
 */
package app.feed;

import java.io.Serializable;

/**
 * Base of a media item handed to the media viewers: its id and the path of its local file.
 * Items travel between screens as Serializable intent extras.
 */
public class KastEvent implements Serializable
{
    public int id;
    public String filePath = "";
}
