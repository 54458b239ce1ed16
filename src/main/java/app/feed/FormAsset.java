/*
 * Describes one downloadable form as a serializable record. Both constructors copy their arguments
 * into public fields and also work out where the form's SVG file lives in the app's private
 * "Forms" directory. They differ only in the locale argument: the shorter constructor leaves
 * locale null.
 */
package app.feed;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class FormAsset implements Serializable
{
    public long formId, version, createdAt;
    public String title;
    public String description;
    public String category;
    public String author;
    public String tagline;
    public String path;
    public String locale;
    public int width, height, depth;

    public FormAsset(long formId, long version, long createdAt, String title, String description, String category, String author, String tagline, int width, int height, int depth)
    {
        this.formId = formId;
        this.version = version;
        this.createdAt = createdAt;
        this.title = title;
        this.description = description;
        this.category = category;
        this.author = author;
        this.tagline = tagline;
        // The file name comes from version, not formId. For example, version 7 gives "<Forms
        // dir>/7.svg", so two assets with the same version share one path. getDir creates the
        // private directory if it is absent, and AppContext.instance must already be set.
        this.path = new File(AppContext.instance.getDir("Forms", Context.MODE_PRIVATE) + File.separator + version + ".svg").getAbsolutePath();
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public FormAsset(long formId, long version, long createdAt, String title, String description, String category, String author, String tagline, String locale, int width, int height, int depth)
    {
        this.formId = formId;
        this.version = version;
        this.createdAt = createdAt;
        this.title = title;
        this.description = description;
        this.category = category;
        this.author = author;
        this.tagline = tagline;
        // Same path rule as the shorter constructor.
        this.path = new File(AppContext.instance.getDir("Forms", Context.MODE_PRIVATE) + File.separator + version + ".svg").getAbsolutePath();
        this.locale = locale;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
}
