/*
 * Tests that parseNtSdkTags turns a closed ntsdk tag into its inner label with one clickable span
 * over it, and that clicking reports the tag's target, type and path to the listener. An unclosed
 * tag later in the same string is kept as literal text.
 */
package com.elravo.core.ntstr;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NtSdkTagParserTest {

    @Test
    public void taggedLinkShowsItsLabelAndReportsTargetTypeAndPathOnClick() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        // A one-element array, so the anonymous listener can record the click for the assertion.
        final String[] clicked = new String[1];
        NtSdkTagParser.RichTextView rich = new NtSdkTagParser.RichTextView(textView,
                new NtSdkTagParser.OnSpanClickListener() {
                    @Override
                    public boolean onOpenLinkClicked(String target, int openType, String path) {
                        clicked[0] = target + "|" + openType + "|" + path;
                        return true;
                    }
                });
        // The attributes use both double and single quotes, so both forms must parse. The trailing
        // "<ntsdk>x" has no closing tag.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(
                "Read <ntsdk target=\"https://a.test/r\" type='2' path=\"rules\">the rules</ntsdk> first, <ntsdk>x"),
                null, rich);

        // Only the closed tag is replaced by its label. The unclosed one is kept as written.
        assertEquals("Read the rules first, <ntsdk>x", textView.getText().toString());
        ClickableSpan[] spans = ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span starts at offset 5, just after "Read ".
        assertEquals(5, ((Spanned) textView.getText()).getSpanStart(spans[0]));
        spans[0].onClick(textView);
        // The quoted type '2' arrives as the int 2.
        assertEquals("https://a.test/r|2|rules", clicked[0]);
    }
}
