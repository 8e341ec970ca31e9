// Host stand-in: Robolectric's media store answers nothing; MediaStore.Files URIs are served by MediaFilesProvider.
package com.privetor.pdf.document.scanner.cmscanner.freescan.shadows;

import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(MediaStore.Files.class)
public class ShadowMediaStoreFiles {

    @Implementation
    protected static Uri getContentUri(String volumeName) {
        Uri uri = MediaStore.AUTHORITY_URI.buildUpon().appendPath(volumeName).appendPath("file").build();
        // Besides building the Uri, as the real method does, this also registers
        // MediaFilesProvider under the media authority.
        if (!(ShadowContentResolver.getProvider(uri) instanceof MediaFilesProvider)) {
            Robolectric.setupContentProvider(MediaFilesProvider.class, MediaStore.AUTHORITY);
        }
        return uri;
    }
}
