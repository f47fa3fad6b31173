/*
 * Supplies a bitmap along with its byte count.
 */
package com.elravo.game.image;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap getBitmap();

    int getByteCount();
}
