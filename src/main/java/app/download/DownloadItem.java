/*
 * Describes one download and derives where its file is stored. computeFilePath maps the numeric
 * type to a network mode and, for most types, builds a file name and a path under the app files
 * directory from id, folder and the URL's extension. DownloadManager calls it when a transfer
 * finishes, so broadcasts carry the derived path.
 */
package app.download;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class DownloadItem {
    public long id = -1;
    public int type, status, slot;
    /**
     * folder defaults to null and is concatenated into paths, so an unset folder yields a literal
     * "null" path segment.
     */
    public String url, path, folder = null;
    public String fileName;
    public long size = 0, downloaded = 0, total = 0;
    /**
     * Default mode 2; computeFilePath overwrites it for every type from 1 to 16.
     */
    public int network = 2;
    public boolean forced = false;

    // Sets the network mode, local file name and path for the item's type
    public void computeFilePath() {
        // Without a URL nothing changes, so network, fileName and path keep their earlier values;
        // types outside 1 to 16 also leave them untouched.
        if (url == null || url.isEmpty()) return;
        switch (type) {
            case 1:
                network = 1;
                fileName = "icon" + Long.toString(id) + ".png";
                path = AppContext.instance.getFilesDir() + "/LK/" + id + "/" + fileName;
                break;

            case 2:
                network = 2;
                // The extension is everything from the URL's last dot, so id 42 with a URL ending
                // in clip.mp4 gives 42.mp4; a URL with no dot makes substring(-1) throw.
                fileName = Long.toString(id) + url.substring(url.lastIndexOf("."));
                path = AppContext.instance.getFilesDir() + "/LK/" + folder + "/" + fileName;
                break;

            case 3:
                network = 2;
                fileName = Long.toString(id) + url.substring(url.lastIndexOf("."));
                path = AppContext.instance.getFilesDir() + "/LK/Chat/" + folder + "/" + fileName;
                break;

            case 4:
                // Types 4, 6, 7, 9, 10 and 11 set only the network mode and leave fileName and
                // path as they were.
                network = 2;
                break;

            case 5:
                network = 2;
                // Types 5 and 14 build the same ch<folder>.zip name, under ZIP and CAZIP
                // respectively.
                fileName = "ch" + folder + ".zip";
                path = AppContext.instance.getFilesDir() + "/ZIP/" + folder + "/" + fileName;
                break;

            case 6:
                network = 0;
                break;

            case 7:
                network = 2;
                break;

            case 8:
                network = 1;
                fileName = Long.toString(id) + url.substring(url.lastIndexOf("."));
                // fileName keeps the URL extension, but the path ignores it and ends in the id
                // plus "pv.png"; id 7 gives .../7pv.png.
                path = AppContext.instance.getFilesDir() + "/LK/" + folder + "/" + id + "pv.png";
                break;

            case 9:
                network = 2;
                break;

            case 10:
                network = 2;
                break;

            case 11:
                network = 2;
                break;

            case 12:
                network = 1;
                fileName = "pv" + Long.toString(id) + ".jpeg";
                path = AppContext.instance.getFilesDir() + "/LK/Chat/" + folder + "/" + fileName;
                break;

            case 13:
                network = 2;

                fileName = "desc" + folder + "-" + id + ".txt";
                path = AppContext.instance.getFilesDir() + "/DESC/" + folder + "/" + fileName;
                break;
            case 14:
                network = 2;
                fileName = "ch" + folder + ".zip";
                path = AppContext.instance.getFilesDir() + "/CAZIP/" + folder + "/" + fileName;
                break;
            case 15:
                network = 1;

                fileName = Long.toString(id)+".jpeg";
                path = AppContext.instance.getFilesDir() + "/LK/Chat/" + folder + "/" + fileName;
                break;
            case 16:
                network = 2;

                fileName = Long.toString(id)+".jpeg";
                path = AppContext.instance.getFilesDir() + "/LK/CFICON/" + folder + "/" + fileName;
                break;
        }
    }
}
