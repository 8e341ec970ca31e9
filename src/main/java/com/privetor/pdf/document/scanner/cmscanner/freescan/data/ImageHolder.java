/*
 * Static fields live for the whole process: one screen stores a bitmap or flag and the next reads
 * it, and nothing here clears them.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.data;

import android.graphics.Bitmap;

/** Static hand-over of images between the picker/camera, the crop screen and the editor. */
public class ImageHolder {
    public static Bitmap bitmap;
    public static Bitmap currentBitmap;
    public static boolean saveCroppedImage = false;
    public static String progressColor;
    public static String cropErrorMessage = "The image could not be cropped";
    public static String imageErrorMessage = "No image to crop";
}
