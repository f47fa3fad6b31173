/*
 * Loads protocol text on a background thread, turns its HTML into a Spanned with its link spans,
 * and shows it in a ProtocolDialog posted to the UI thread. showProtocolIfNeed runs the first-run
 * path: it records the uid, loads, checks per uid whether showing is needed, and then either opens
 * a two-button dialog or reports completion through protocolFinish. showProtocol opens a
 * one-button dialog on user request. Link taps and the back action swap dialogs through
 * showProtocolDialog, with mShowProtocolByUser deciding how the base dialog is rebuilt.
 */
package com.elravo.sdk.external.protocol;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.external.protocol.data.ProtocolInfo;
import com.elravo.sdk.external.protocol.data.ProtocolProvider;
import com.elravo.sdk.external.protocol.view.ProtocolDialog;

/**
 * 协议弹窗管理，管理UI，点击事件处理
 */
public class ProtocolManager {

    private static final String TAG = "UniSDK-protocol-manager";

    private Activity mActivity;
    private ProtocolProvider mProvider;

    /**
     * Dialog most recently shown; it is written on the UI thread after show(), used to forward
     * configuration changes, and cleared by exit.
     */
    private ProtocolDialog mShowingDialog;

    /**
     * True after showProtocol, false after showProtocolIfNeed; showBaseProtocolDialog reads it to
     * pick the button count and the highlight.
     */
    private boolean mShowProtocolByUser;

    /**
     * Uid from the last showProtocolIfNeed call; it stays null until that method runs.
     */
    private String mUserId;

    public ProtocolManager(Activity activity) {
        mActivity = activity;
        mProvider = new ProtocolProvider(activity);
    }

    /**
     * Type is 0 when COMPACT_URL is empty or matches none of the suffixes, 3 when
     * NT_COMPACT_URL_TYPE is "1" whatever the suffix, otherwise 1, 2 or 3 by suffix. For example,
     * a URL ending in latest_v39.tw.json with no type property gives 2. Callers here only compare
     * the result with 3.
     */
    public int getProtocolType() {
        String compactUrl = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (TextUtils.isEmpty(compactUrl)) {
            return 0;
        }
        String type = SdkMgr.getInst().getPropStr("NT_COMPACT_URL_TYPE", null);
        if ("1".equals(type)) {
            return 3;
        }
        if (compactUrl.endsWith("latest_v36.tw.json")) {
            return 1;
        } else if (compactUrl.endsWith("latest_v39.tw.json")) {
            return 2;
        } else if (compactUrl.endsWith("latest_v51.json")) {
            return 3;
        } else {
            return 0;
        }
    }

    public void handleOnConfigurationChanged() {
        UniSdkUtils.i(TAG, "handleOnConfigurationChanged");
        if (mShowingDialog != null) {
            mShowingDialog.onConfigurationChanged();
        }
    }

    // 在子线程加载协议，需要展示时弹出协议框，否则直接通知完成
    public void showProtocolIfNeed(final String uid) {
        // Stored before the thread starts so that acceptProtocol can save under it once the user
        // agrees.
        UniSdkUtils.i(TAG, "showProtocol >> uid = " + uid);
        mUserId = uid;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading and HTML parsing stay on this worker thread; only initDialog, show and
                // the field writes are posted to the UI thread.
                loadProtocol();
                if (!mProvider.checkNeedShowProtocolByUid(uid)) {
                    UniSdkUtils.i(TAG, "no need showCompactView ");
                    notShowCallback();
                } else {
                    final ProtocolInfo baseProtocol = mProvider.getBaseProtocol();
                    final ProtocolDialog dialog = preDialog(baseProtocol, false);
                    // A null dialog (no base protocol, empty text or a parse exception) still ends
                    // the flow through notShowCallback, so the caller always gets a completion
                    // signal.
                    if (dialog == null) {
                        notShowCallback();
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 首次弹出底部按钮2个
                                dialog.initDialog(2);
                                dialog.show();
                                mShowingDialog = dialog;
                                mShowProtocolByUser = false;
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * 加载最新协议
     */
    private void loadProtocol() {
        // "1" reads the locally stored protocol; any other value, including an absent property,
        // calls checkLatestProtocol instead.
        String offlineGame = SdkMgr.getInst().getPropStr("NT_COMPACT_OFFLINE_GAME", null);
        if ("1".equals(offlineGame)) {
            mProvider.loadLocalProtocol();
        } else {
            mProvider.checkLatestProtocol();
        }
    }

    public void showProtocol() {
        UniSdkUtils.i(TAG, "showProtocol");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadProtocol();

                // Highlight only for type 3, which makes preDialog show text2 instead of the
                // update or full text.
                final boolean highlight = 3 == getProtocolType();

                final ProtocolInfo baseProtocol = mProvider.getBaseProtocol();

                final ProtocolDialog dialog = preDialog(baseProtocol, highlight);
                if (dialog != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 底部按钮1个
                            dialog.initDialog(1);
                            dialog.show();
                            mShowingDialog = dialog;
                            mShowProtocolByUser = true;
                        }
                    });
                }

            }
        });
        thread.start();
    }

    /**
     * 预处理dialog
     *
     * @param protocolInfo 协议信息
     */
    private ProtocolDialog preDialog(final ProtocolInfo protocolInfo, boolean isNewHighlight) {
        // Null is returned for a missing protocol, empty text or any exception while parsing or
        // building; every caller treats null as nothing to show.
        if (protocolInfo == null) {
            return null;
        }
        ProtocolDialog dialog = null;
        try {
            String text2;
            // Order of choice is text2 when highlighting, else a non-empty updateText, else the
            // provider's full text. A protocol with updateText set and no highlight therefore
            // shows only the update text.
            if (isNewHighlight) {
                text2 = protocolInfo.text2;
            } else if (!TextUtils.isEmpty(protocolInfo.updateText)) {
                text2 = protocolInfo.updateText;
            } else {
                text2 = mProvider.getProtocolText(protocolInfo);
            }
            if (TextUtils.isEmpty(text2)) {
                UniSdkUtils.i(TAG, "empty  ProtocolText");
                return null;
            }
            long start = System.currentTimeMillis();
            Spanned spanned = Html.fromHtml(text2);
            // The link spans found in the parsed text are handed to the dialog along with the text
            // itself.
            URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            UniSdkUtils.i(TAG, "fromHtml time : " + (System.currentTimeMillis() - start));
            dialog = new ProtocolDialog(mActivity, protocolInfo, this);
            dialog.setContentText(spanned);
            dialog.setUrlSpans(urlSpans);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "preDialog Exception : " + e.getMessage());
        }
        return dialog;
    }

    /**
     * 无需展示协议时通知完成
     */
    private void notShowCallback() {
        // Posted to the UI thread because the only caller runs on the worker thread started by
        // showProtocolIfNeed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SdkBase) SdkMgr.getInst()).protocolFinish(3);
            }
        });
    }

    /**
     * 协议弹窗点击同意
     */
    public void acceptProtocol() {
        // Saves under the uid kept from showProtocolIfNeed, which is null if that method was never
        // called.
        mProvider.saveConfirmByUid(mUserId);
    }

    /**
     * True only when the link exactly equals the license or privacy protocol's link.
     */
    public boolean isClickProtocolLink(String link) {
        ProtocolInfo protocolInfo = getProtocolByLink(link);
        return protocolInfo != null;
    }

    private ProtocolInfo getProtocolByLink(String link) {
        UniSdkUtils.i(TAG, "getProtocolByLink," + link);

        if (TextUtils.isEmpty(link)) {
            return null;
        }

        // License is checked before privacy, so if both share a link the license protocol is
        // returned.
        ProtocolInfo licenseProtocol = mProvider.getLicenseProtocol();
        if (licenseProtocol != null) {
            if (link.equals(licenseProtocol.link)) {
                return licenseProtocol;
            }
        }

        ProtocolInfo privacyProtocol = mProvider.getPrivacyProtocol();
        if (privacyProtocol != null) {
            if (link.equals(privacyProtocol.link)) {
                return privacyProtocol;
            }
        }

        return null;
    }

    /**
     * 打开链接对应的子协议
     */
    public void showSubProtocolDialog(String link) {

        // An unknown link yields null, and showProtocolDialog then does nothing; sub-protocols
        // always get one button and no highlight.
        ProtocolInfo protocolInfo = getProtocolByLink(link);
        final int type = 1;
        final boolean isNewHighlight = false;
        showProtocolDialog(protocolInfo, type, isNewHighlight);
    }

    /**
     * 子协议弹框点击返回，展示用户协议
     */
    public void showBaseProtocolDialog() {
        final ProtocolInfo baseProtocol = mProvider.getBaseProtocol();

        // When opened by the user, this shows one button, with highlight as in showProtocol. In
        // the first-run flow it shows two buttons, as in showProtocolIfNeed.
        final int type = mShowProtocolByUser ? 1 : 2;

        final boolean isNewHighlight = mShowProtocolByUser && 3 == getProtocolType();

        showProtocolDialog(baseProtocol, type, isNewHighlight);
    }

    /**
     * Unlike the two show methods, this neither reloads protocols nor changes mShowProtocolByUser,
     * so the base-dialog mode survives moving between base and sub dialogs.
     */
    private void showProtocolDialog(final ProtocolInfo protocolInfo, final int botttomBtnCount, final boolean isNewHighlight) {
        if (protocolInfo == null) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ProtocolDialog dialog = preDialog(protocolInfo, isNewHighlight);
                if (dialog != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.initDialog(botttomBtnCount);
                            dialog.show();
                            mShowingDialog = dialog;
                        }
                    });
                }

            }
        });
        thread.start();
    }

    public void exit() {
        // Only the reference is dropped, so later configuration changes are no longer forwarded;
        // the dialog itself is not dismissed here.
        mShowingDialog = null;
    }

}
