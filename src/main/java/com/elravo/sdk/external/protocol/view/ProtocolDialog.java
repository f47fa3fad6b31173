/*
 * Shows one agreement as a dialog: a title, scrolling text and one or two buttons. The caller
 * first sets the text with setContentText, then optional links with setUrlSpans, then calls
 * initDialog and show, in that order. Links to sub-protocols and the buttons go back to
 * ProtocolManager to open other dialogs or record acceptance. The accept and reject choices reach
 * the SDK through SdkBase.protocolFinish with CODE_ACCEPT or CODE_REJECT. onConfigurationChanged
 * resizes the window to the current screen.
 */
package com.elravo.sdk.external.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.external.protocol.ProtocolManager;
import com.elravo.sdk.external.protocol.data.GlobalInfo;
import com.elravo.sdk.external.protocol.data.ProtocolInfo;

/**
 * The agreement dialog: title, scrolling text and one or two buttons. ProtocolManager fills the
 * text on a worker thread, so the window itself is built in initDialog, on the UI thread. With two
 * buttons (first show) Accept records the acceptance and reports protocolFinish(1), Reject reports
 * protocolFinish(2). With one button the text is only read: a sub-protocol goes back to the base
 * agreement, the base one closes. A link to a sub-protocol opens that protocol's dialog.
 */
public class ProtocolDialog {

    /**
     * The codes protocolFinish receives for the two-button choice.
     */
    public static final int CODE_ACCEPT = 1;
    public static final int CODE_REJECT = 2;

    private final Activity mActivity;
    private final ProtocolInfo mProtocolInfo;
    private final ProtocolManager mManager;
    /**
     * Null until setContentText; initDialog copies whatever it holds at that moment into the view.
     */
    private CharSequence mText;
    /**
     * Null until initDialog, which show needs to have run first.
     */
    private Dialog mDialog;

    public ProtocolDialog(Activity activity, ProtocolInfo protocolInfo, ProtocolManager manager) {
        mActivity = activity;
        mProtocolInfo = protocolInfo;
        mManager = manager;
    }

    public void setContentText(Spanned text) {
        mText = text;
    }

    /** Links that name a sub-protocol open its dialog; other links open as usual. */
    public void setUrlSpans(URLSpan[] urlSpans) {
        // Nothing happens before setContentText, so links must be set after the text.
        if (urlSpans == null || urlSpans.length == 0 || mText == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(mText);
        for (URLSpan span : urlSpans) {
            // Looks the span up in the copy; a span not attached to this text gives -1 and is
            // skipped.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Links that are not protocol links keep their ordinary URLSpan and open as usual.
            if (start < 0 || !mManager.isClickProtocolLink(span.getURL())) {
                continue;
            }
            // The original span is removed so only the overriding onClick runs for that range.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    // Closes this dialog first so the sub-protocol's dialog replaces it instead of
                    // stacking on top.
                    dismiss();
                    mManager.showSubProtocolDialog(getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // initDialog must run after this for the rewired links to appear in the view.
        mText = text;
    }

    /** 2: Reject and Accept; 1: a single Confirm. */
    public void initDialog(int buttonCount) {
        // An empty GlobalInfo stands in when none was loaded, so the reads below do not fail on
        // null.
        GlobalInfo info = mProtocolInfo.globalInfo != null ? mProtocolInfo.globalInfo : new GlobalInfo();
        // At density 2.0 this is 32 px of padding on each side.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(mActivity);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setText(info.title);
        root.addView(title);

        ScrollView scroll = new ScrollView(mActivity);
        TextView content = new TextView(mActivity);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad, 0, pad);
        content.setText(mText);
        // Without a movement method, the spans would draw but not respond to clicks.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.addView(content);
        // A height of 0 with weight 1 gives the scroll view the space left over, so the buttons
        // stay visible under long text.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(mActivity);
        root.addView(buttons);
        // Any count other than 2 gives the single-button layout.
        if (buttonCount == 2) {
            // Reject is added first, so it sits on the left and Accept on the right, each taking
            // half the width.
            addButton(buttons, label(info.reject, android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejection is only reported; nothing is recorded through the manager.
                    dismiss();
                    ((SdkBase) SdkMgr.getInst()).protocolFinish(CODE_REJECT);
                }
            });
            addButton(buttons, label(info.accept, android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Acceptance is recorded before protocolFinish, so the SDK continues with the
                    // acceptance already stored.
                    mManager.acceptProtocol();
                    ((SdkBase) SdkMgr.getInst()).protocolFinish(CODE_ACCEPT);
                }
            });
        } else {
            addButton(buttons, label(info.confirm, android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // A base agreement just closes and reports no protocolFinish; a sub-protocol
                    // reopens the base dialog.
                    if (!ProtocolInfo.SORT_BASE.equals(mProtocolInfo.sort)) {
                        mManager.showBaseProtocolDialog();
                    }
                }
            });
        }

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or outside taps cannot close it; with two buttons the user must
        // choose.
        mDialog.setCancelable(false);
        mDialog.setContentView(root);
    }

    public void show() {
        mDialog.show();
        // Sizing follows show so the layout applies to the window now shown.
        onConfigurationChanged();
    }

    /** Sizes the window to the screen as it is now: 90% wide, 80% high. */
    public void onConfigurationChanged() {
        if (mDialog == null || mDialog.getWindow() == null) {
            return;
        }
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen this gives 972 by 1536, recomputed on every rotation call.
        mDialog.getWindow().setLayout(metrics.widthPixels * 9 / 10, metrics.heightPixels * 8 / 10);
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private String label(String text, int fallback) {
        // Empty or null server text falls back to the system string.
        return TextUtils.isEmpty(text) ? mActivity.getString(fallback) : text;
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 shares the row equally between the buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private int dp(int value) {
        // Truncates: 16 dp at density 2.625 gives 42 px.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }
}
