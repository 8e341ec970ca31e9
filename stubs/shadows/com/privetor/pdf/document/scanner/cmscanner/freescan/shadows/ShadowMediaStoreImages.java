// Host stand-in (Robolectric shadow) for MediaStore.Images.Media: Robolectric's getBitmap gives a blank
// image, so this decodes the real content; insertImage stores the bitmap in Pictures and returns its Uri.
package com.privetor.pdf.document.scanner.cmscanner.freescan.shadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Implementation
    protected static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, title + "_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // A file Uri string is returned here, where the real method adds a media store row and
        // returns its content Uri.
        return Uri.fromFile(file).toString();
    }
}
