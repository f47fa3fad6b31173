/*
 * Turns an image's EXIF orientation tag into rotation degrees, either from a file path or from
 * bytes in memory. Both entry points share toDegrees, and any exception while parsing gives 0.
 */
package com.elravo.game.store;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Reads the EXIF orientation of a cached image, so BitmapCache can turn the decoded bitmap
 * upright.
 */
final class ExifReader {

    /**
     * Returns 90, 180 or 270 for a rotated image, and 0 when it is upright, has no EXIF data or
     * cannot be read.
     */
    static int readFileOrientation(File file) {
        try {
            return toDegrees(new ExifInterface(file.getAbsolutePath()));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same result as readFileOrientation, but the bytes are parsed through a stream; a null or
     * malformed array ends in the catch and yields 0.
     */
    static int readOrientation(byte[] content) {
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(content)));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed values also reach
        // default and give 0.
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
    }
}
