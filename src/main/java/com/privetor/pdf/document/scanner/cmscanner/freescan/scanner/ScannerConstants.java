/*
 * Static slots that pass bitmaps between screens; each stays null until some screen assigns it and
 * lasts for the process.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.scanner;

import android.graphics.Bitmap;

/** Images handed to the editor: the one being edited, its base for filters, and the page original Reset restores. */
public class ScannerConstants {
    public static Bitmap selectedImageBitmap;
    public static Bitmap originalImageBitmap;
    public static Bitmap mainoriginalImageBitmap;
}
