/*
 * Maps a picked media Uri to a filesystem path by trying, in order, the file scheme, three known
 * DocumentsProvider authorities, and finally any other content Uri. The provider branches and the
 * plain content branch all end in queryData, which reads the _data column of the first matching
 * row. Every branch that cannot resolve a path returns null instead of throwing, so each caller
 * has to handle null.
 */
package com.lanlatro.ufaconnect.videocompression;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns a picked media Uri (file://, content:// or a DocumentsProvider document) into a file path
 * that the compressor and the uploaders can open. Returns null when no path can be found.
 */
public class VideoPathResolver {

    /**
     * Private so the class is only used through its static method.
     */
    private VideoPathResolver() {
    }

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // This check has to come before the generic content branch, because document Uris also use
        // the content scheme and would otherwise be queried directly for _data.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/clip.mp4" -> <external storage>/DCIM/clip.mp4
                String[] split = docId.split(":", 2);
                // split[0] is tested first, so a docId with no colon, such as "primary", gives a
                // one-element array and falls to null. Ids naming a volume other than primary also
                // return null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already carries the path after its four-character prefix, so no
                // query is needed.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "video:1234" -> the row with _id 1234 in the external media table
                String[] split = docId.split(":", 2);
                if (split.length < 2) {
                    return null;
                }
                // The Files table covers every media type, so the row is found by _id alone. The
                // type prefix in split[0], such as "video", is not used.
                return queryData(context, MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Queries only the DATA column and returns the first row's value. It returns null when there
     * is no cursor, no row, no such column, an empty value, or a RuntimeException from the
     * provider. The finally block closes the cursor on every path.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider's result has no _data column.
                if (index >= 0) {
                    String path = cursor.getString(index);
                    return TextUtils.isEmpty(path) ? null : path;
                }
            }
            return null;
        } catch (RuntimeException e) {
            // a provider that refuses the query or has no _data column
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
