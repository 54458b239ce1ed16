/*
 * Builds one listing entry from database values. For file entries the constructor also reads the
 * linked kast from the local store and derives a content path, so constructing an entry does
 * database work. The restricted column arrives as an int and is turned into a boolean here.
 */
package app.feed;

import android.content.Context;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

/**
 * One entry of a cabinet folder listing: a folder (type 0) or a kast file (type 1). A file entry
 * carries its kast, read from the database by its server id, and the local path of its content.
 */
public class CabinetItem
{
    public long id;
    public int type;
    public String name;
    public long parentId;
    public long folderId;
    public String updatedOn;
    public int itemCount;
    public boolean restricted;
    public String iconUrl;
    public boolean folder;
    public String iconName;
    public int accessLevel;

    public Message2 message;
    public String otherInfo;
    public String filePath;

    public CabinetItem(long id, int type, String name, long parentId, long folderId, String updatedOn, Context context,
                       int itemCount, int restricted, String iconUrl, boolean folder, String iconName, int accessLevel)
    {
        this.id = id;
        this.type = type;
        this.name = name;
        this.parentId = parentId;
        this.folderId = folderId;
        this.updatedOn = updatedOn;
        this.itemCount = itemCount;
        // Only exactly 1 counts as restricted; 0, 2 or any other value gives false.
        this.restricted = (restricted == 1);
        this.iconUrl = iconUrl;
        this.folder = folder;
        this.iconName = iconName;
        this.accessLevel = accessLevel;

        // Folder entries and any type other than 1 skip the lookup, so message, otherInfo and
        // filePath stay null.
        if (type == 1)
        {
            ArrayList<Message2> found = new MessageLoader(context).readMessages(new MessageSender(context).getKastByServerId(id));
            // When no kast matches the server id, message, otherInfo and filePath also stay null,
            // so callers must check them before use.
            if (!found.isEmpty())
            {
                // Only the first kast found is used. For example, threadId 7 and summary a.pdf
                // give <filesDir>/LK/7/a.pdf.
                this.message = found.get(0);
                this.otherInfo = this.message.description;
                // The content of a downloaded kast lives at <filesDir>/LK/<threadId>/<summary>.
                this.filePath = context.getFilesDir() + "/LK/" + this.message.threadId + "/" + this.message.summary;
            }
        }
    }
}
