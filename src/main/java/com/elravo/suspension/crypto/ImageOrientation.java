/*
 * Reads the EXIF orientation tag of an encoded image straight from memory and returns it as a
 * rotation angle in degrees. Every failure path collapses to 0, so callers can always apply the
 * result.
 */
package com.elravo.suspension.crypto;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;

/**
 * Reads the EXIF orientation of an encoded image, so BitmapCache can turn the decoded bitmap
 * upright.
 */
public final class ImageOrientation {

    /**
     * Returns 90, 180 or 270 for a rotated image, and 0 when it is upright, has no EXIF data or
     * cannot be read.
     */
    public static int getRotationDegree(byte[] bytes) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
            // A missing tag reads as ORIENTATION_NORMAL and gives 0. Mirrored and transposed
            // orientations also fall to default and give 0, not an angle.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Null or truncated bytes, or any parse error, end here with 0.
            return 0;
        }
    }
}
