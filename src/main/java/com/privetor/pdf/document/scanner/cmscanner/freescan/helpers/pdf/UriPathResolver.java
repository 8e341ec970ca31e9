/*
 * Resolves a picked Uri to a local path through one shared instance: file Uris give their own
 * path, any other is copied into the cache folder under its display name and the copy's path is
 * returned.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked Uri into a file path: file Uris directly, content Uris by copying into the cache folder. */
public class UriPathResolver {
    private static final UriPathResolver INSTANCE = new UriPathResolver();

    public static UriPathResolver getInstance() {
        return INSTANCE;
    }

    /** Returns null when the content cannot be read. */
    public String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
        }
        // getName drops any folders in the name, so a/b.pdf is written as b.pdf in the cache; a
        // file already there is overwritten.
        File out = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
