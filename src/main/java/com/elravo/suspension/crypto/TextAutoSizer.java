/*
 * Shrinks a TextView's font, in at most four steps toward 83% of its size, when long text is too
 * wide.
 */
package com.elravo.suspension.crypto;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 用于调整字体大小
 */
public final class TextAutoSizer {

    /**
     * Acts only for non-empty text, a non-null view and a positive width, when the text exceeds
     * targetLength in characters or default-charset bytes and its measured width reaches
     * maxWidthInPixels. Example: 40 px gives a minimum of 33.2 and a step of 1.7, so it tries
     * 38.3, 36.6 and 34.9, then stops because 34.9 is not above 35.2. Unit 0 is pixels, and (int)
     * truncates the size to 34.
     */
    public static void shrinkTextToFit(String text, TextView textView, float maxWidthInPixels, int targetLength) {
        if (!TextUtils.isEmpty(text)) {
            if (textView != null) {
                if (!(maxWidthInPixels <= 0.0f)) {
                    int byteLength = text.getBytes().length;
                    int length = text.length();
                    if (length > targetLength || byteLength > targetLength) {
                        TextPaint paint = textView.getPaint();
                        float measureText = paint.measureText(text);
                        float textSize = paint.getTextSize();
                        float minTextSize = 0.83f * textSize;
                        if (measureText >= maxWidthInPixels) {
                            //分步缩小字号，直到放得下或接近原字号的83%
                            float step = (textSize - minTextSize) / 4.0f;
                            while (textSize > minTextSize + 2.0f && measureText > maxWidthInPixels) {
                                textSize -= step;
                                paint.setTextSize(textSize);
                                measureText = paint.measureText(text);
                            }
                            textView.setTextSize(0, (int) textSize);
                            textView.setText(text);
                        }
                    }
                }
            }
        }
    }

}
