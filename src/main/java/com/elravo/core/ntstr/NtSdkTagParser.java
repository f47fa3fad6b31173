/*
 * Converts marked-up server text into a TextView with tappable links in two steps. parseNtSdkTags
 * cuts the string into an ordered list of plain and link pieces. setNtSdkStrings2TextView joins
 * those pieces back into one SpannableStringBuilder and lays a ClickableSpan over each piece that
 * has a target. A click goes first to the supplied listener, and falls back to Utils.openBrowser
 * only when the listener is absent or returns false. The RichTextView overload only unwraps its
 * TextView and chooses which listener to pass on; each call rebuilds the whole text.
 */
package com.elravo.core.ntstr;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elravo.core.others.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns server texts with link tags into clickable text. A link is written
 * {@code <ntsdk target="https://..." type="1" path="...">label</ntsdk>}: target is what opens,
 * type the open type handed to the listener (1 by default; the SDK opens type 1 in the browser
 * and others in its web page), path optional. Everything outside the tags is plain text.
 */
public final class NtSdkTagParser {

    /**
     * Group 1 is the raw attribute text and group 2 the label. The lazy body with DOTALL lets a
     * label span lines but stops at the first closing tag, so two links in one string stay
     * separate. \b keeps longer tag names such as <ntsdkx> from matching.
     */
    private static final Pattern TAG = Pattern.compile("<ntsdk\\b([^>]*)>(.*?)</ntsdk>", Pattern.DOTALL);

    /**
     * Accepts name=value with double or single quotes and spaces around '='; an unquoted value
     * never matches, so that attribute is skipped.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    private NtSdkTagParser() {
    }

    /**
     * One piece of parsed text; target is null for plain text.
     */
    public static final class NtSdkString {
        public final String text;
        public final String target;
        /**
         * Defaults to 1 for a link piece and is 0 for plain pieces.
         */
        public final int openType;
        public final String path;

        NtSdkString(String text, String target, int openType, String path) {
            this.text = text;
            this.target = target;
            this.openType = openType;
            this.path = path;
        }
    }

    /**
     * Hears link clicks; returns true when it handled the link. A link nobody handles opens in the
     * browser.
     */
    public abstract static class OnSpanClickListener {
        public abstract boolean onOpenLinkClicked(String target, int openType, String path);
    }

    /**
     * A TextView with the listener its links report to.
     */
    public static final class RichTextView {
        final TextView textView;
        final OnSpanClickListener listener;

        public RichTextView(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    /**
     * Splits text into plain and link pieces in order. A null text gives an empty list, and an
     * unclosed tag stays plain text.
     */
    public static List<NtSdkString> parseNtSdkTags(String text) {
        List<NtSdkString> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        Matcher m = TAG.matcher(text);
        int last = 0;
        while (m.find()) {
            // Skips an empty plain piece when a tag starts the text or directly follows another
            // tag.
            if (m.start() > last) {
                list.add(new NtSdkString(text.substring(last, m.start()), null, 0, null));
            }
            String target = null;
            String path = null;
            // Reset for each tag, so attributes never carry over from one link to the next.
            int type = 1;
            Matcher a = ATTR.matcher(m.group(1));
            // A repeated attribute overwrites the earlier one, and unknown attribute names are
            // ignored.
            while (a.find()) {
                String value = a.group(2) != null ? a.group(2) : a.group(3);
                if ("target".equals(a.group(1))) {
                    target = value;
                } else if ("path".equals(a.group(1))) {
                    path = value;
                } else if ("type".equals(a.group(1))) {
                    try {
                        // The value is trimmed first, so type=" 2 " gives 2, while type="web"
                        // keeps 1.
                        type = Integer.parseInt(value.trim());
                    } catch (NumberFormatException ignore) {
                        // keeps the default type
                    }
                }
            }
            // A tag with no target attribute still becomes a piece, with a null target, which
            // setNtSdkStrings2TextView then shows as plain text. Example: "a <ntsdk
            // target='x'>b</ntsdk> c" gives "a ", then link "b" (target x, type 1), then " c".
            list.add(new NtSdkString(m.group(2), target, type, path));
            last = m.end();
        }
        // Text after the last closed tag becomes the final plain piece, including any unclosed
        // opening tag.
        if (last < text.length()) {
            list.add(new NtSdkString(text.substring(last), null, 0, null));
        }
        return list;
    }

    /**
     * strings must be non-null because it is iterated directly; a null listener sends every click
     * straight to the browser fallback.
     */
    public static void setNtSdkStrings2TextView(List<NtSdkString> strings, OnSpanClickListener listener, TextView textView) {
        if (textView == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasLink = false;
        for (final NtSdkString s : strings) {
            // Taken before appending, so the span covers exactly this piece's label.
            int start = builder.length();
            builder.append(s.text);
            if (TextUtils.isEmpty(s.target)) {
                continue;
            }
            hasLink = true;
            // Copied into a final local so that the anonymous span can capture it.
            final OnSpanClickListener l = listener;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (l != null && l.onOpenLinkClicked(s.target, s.openType, s.path)) {
                        return;
                    }
                    // The fallback runs only when the view sits in an Activity context; otherwise
                    // an unhandled click does nothing.
                    Context context = widget.getContext();
                    if (context instanceof Activity) {
                        Utils.openBrowser((Activity) context, s.target);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // LinkMovementMethod is what routes taps to ClickableSpans. It is set only when a link
        // exists, so a plain-text view keeps its current movement method.
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A non-null listener here takes the place of the RichTextView's own.
     */
    public static void setNtSdkStrings2TextView(List<NtSdkString> strings, OnSpanClickListener listener, RichTextView richTextView) {
        if (richTextView == null) {
            return;
        }
        setNtSdkStrings2TextView(strings, listener != null ? listener : richTextView.listener, richTextView.textView);
    }
}
