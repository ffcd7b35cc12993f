/*
 * Turns a picked picture's Uri into a file path. File Uris give their path directly; other Uris
 * are looked up in the media store's DATA column through the content resolver.
 */
package com.zalnerix.socialnetwork.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked picture's Uri.
 */
public class FilePath {

    /** The file path of a "file" Uri, or the media store's DATA column of a content Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A provider that cannot answer gives no cursor and the result is null; an empty result
        // also gives null, and getColumnIndexOrThrow throws if the provider has no DATA column.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
