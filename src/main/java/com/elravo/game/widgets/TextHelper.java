/*
 * Static text helpers for views: colouring and linking substrings, masking email addresses, and
 * shrinking a TextView's font to fit a width with a line break as fallback. They also include
 * regex checks for email shape and for letters-and-digits strings. autoSizeText is the only caller
 * of insertLineBreak and passes it the paint already set to the reduced size. Failures in
 * setColoredSpans are rethrown unchecked through sneakyThrow.
 */
package com.elravo.game.widgets;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextHelper {

    public static SpannableString setColoredSpans(final String s, int[] colors, String[] texts, ClickableSpan[] clickableSpans) {

        try {
            // An empty source or mismatched colors and texts raises an Exception that is rethrown
            // as is. When clickableSpans is given it needs at least as many entries as texts.
            if (TextUtils.isEmpty(s) || (colors.length != texts.length)) {
                throw new Exception("error!");
            }
            SpannableString ss = new SpannableString(s);
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                int tColor = colors[i];
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(tColor);
                // Only the first occurrence of each text is styled. A text that is not found gives
                // startIndex -1, and setSpan then throws.
                int startIndex = s.indexOf(text);
                int endIndex = startIndex + text.length();
                // A null entry in clickableSpans gives that text colour only, without a click
                // handler.
                if (clickableSpans != null && clickableSpans[i] != null) {
                    ClickableSpan subTextClickableSpan = clickableSpans[i];
                    ss.setSpan(subTextClickableSpan, startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                ss.setSpan(colorSpan, startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return ss;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        String[] split = email.split("@");
        if (split.length == 2) {
            int length = split[0].length();
            if (length <= 5) {
                split[0] = split[0].substring(0, 1) + "***";
            } else if (length <= 8) {
                split[0] = split[0].substring(0, 3) + "***";
            } else {
                split[0] = split[0].substring(0, 3) + "***" + split[0].substring(length - 3, length);
            }

            email = split[0] + "@" + split[1];
        }
        return email;
    }

    private static String insertLineBreak(String text, float viewWidth, float textWidth, TextPaint paint) {

        if (textWidth > viewWidth) {
            try {
                int spaceIndex = -1;
                String subText = text;
                for (int i = subText.length() - 1; i >= 0; i--) {
                    char c = subText.charAt(i);
                    if (c == '\u00A0') {
                        subText = subText.substring(0, i);
                        spaceIndex = i;
                        textWidth = paint.measureText(subText);
                        if (textWidth < viewWidth) {
                            text = subText + "\n" + text.substring(spaceIndex + 1);
                            AlerterLog.debug("autoTextSize ， replace space:[" + text + "], subText:" + subText + ","
                                    + "textWidth:" + textWidth + ",viewWith:" + viewWidth);
                            return text;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return text;
    }

    public static void autoSizeText(String text, TextView textView, float viewWidth) {
        if (TextUtils.isEmpty(text) || textView == null || viewWidth <= 0) {

            return;
        }
        //长度不小于12时才尝试缩放。
        if (text.length() < 12) {
            // Short strings are still sized when their byte count in the default charset reaches
            // 12, e.g. five CJK characters take 15 bytes in UTF-8.
            int len = text.getBytes().length;
            if (len < 12) {
                return;
            }
        }
        TextPaint textPaint = textView.getPaint();
        float textWidth = textPaint.measureText(text);
        float textSize = textPaint.getTextSize();
        // The font never shrinks below 78% of its current size.
        float minSize = 0.78f * textSize;
        if (textWidth < viewWidth) {
            return;
        }

        AlerterLog.debug("autoTextSize before:[" + text + "], text width :" + textWidth + ", text Length :"
                + text.length() + ", viewWidth=" + viewWidth + ", textSize:" + textPaint.getTextSize()
                + ",minSize:" + minSize);

        // Example: size 40 gives a minimum of 31.2 and a step of 2.2. The loop tries 37.8, 35.6,
        // 33.4 and 31.2, so it takes at most four steps and ends near the minimum.
        float stepTest = (textSize - minSize) / (4.0f);
        while (textSize > minSize + 2.0f && textWidth > viewWidth) {
            textSize -= stepTest;
            // This changes the TextView's own paint, so the measurements follow the shrinking
            // size.
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(text);
            AlerterLog.debug("autoTextSize ， step： textSize:" + textSize + ", textWidth:" + textWidth);
        }
        text = insertLineBreak(text, viewWidth, textWidth, textPaint);

        // The size is cut to whole pixels, e.g. 35.6 becomes 35.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        textView.setText(text);
        AlerterLog.debug("autoTextSize ， final textSize:" + textView.getTextSize());
        AlerterLog.debug("autoTextSize after:[" + text + "],text width :" + textWidth + ", text Length :"
                + text.length() + ", viewWidth=" + viewWidth + ", textSize:" + textPaint.getTextSize());
    }

    public static boolean isValidEmail(String email) {
        //邮箱格式验证
        if (!TextUtils.isEmpty(email)) {
            String emailPattern = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
            Pattern pattern = Pattern.compile(emailPattern);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }
        return false;
    }

    public static boolean isAlphanumeric(String value) {
        //检查是否只包含字母和数字
        if (!TextUtils.isEmpty(value)) {
            // Only ASCII letters and digits match; spaces or accented letters fail, and so do
            // empty or null values.
            String emailPattern = "^[a-zA-Z0-9]+$";
            Pattern pattern = Pattern.compile(emailPattern);
            Matcher matcher = pattern.matcher(value);
            return matcher.matches();
        }
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }

}
