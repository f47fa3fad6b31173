/*
 * Full-screen loading dialog that cannot be cancelled and takes its layout from SkinManager.
 * create is the only way to build one, and it wires the BACK key to an optional lifeCycleListener
 * that decides whether to dismiss. show wraps the real show between setting and clearing the
 * not-focusable flag and reapplies immersive mode. dismissSafely logs a failed dismissal rather
 * than letting it propagate.
 */
package com.elravo.game.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;

public final class LoadingDialog2 extends Dialog {

    /**
     * Optional BACK handler: when set, its onBackPressed result decides whether the dialog closes.
     */
    protected LifeCycleListener lifeCycleListener;

    private LoadingDialog2(Context context) {
        super(context);
    }

    public static LoadingDialog2 create(Context context) {
        LoadingDialog2 loadingDialog = new LoadingDialog2(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first BACK event counts, so repeats from a held key are ignored. With
                // no listener the key does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (loadingDialog.lifeCycleListener != null) {
                        if (loadingDialog.lifeCycleListener.onBackPressed()) {
                            dialog.dismiss();
                        }
                    }
                }
                // The event is left unconsumed, but because the dialog is not cancelable the
                // default BACK handling does not close it.
                return false;
            }
        });
        return loadingDialog;
    }

    public final void clearListener() {
        this.lifeCycleListener = null;
    }

    public final void dismissSafely() {
        LoadingDialog2 dialog = this;
        // A dialog that is not showing is left alone. A dismiss that throws is logged, and the
        // exception goes no further.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                AlerterLog.logException(e);
            } catch (Exception e) {
                AlerterLog.logException(e);
            }
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // 自定义Dialog标题需要用到该代码
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowUtils.applyImmersiveMode(window);
        }

        // setContentView runs after requestFeature above, as Window requires, and the layout fills
        // the whole window.
        View contentView = SkinManager.getInstance().getLayout(getContext(), R.layout.noah_game__loading_layout, null, false);
        this.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void show() {
        // The window first appears without focus, and the immersive flags are applied before
        // focusability comes back.
        WindowUtils.setAltFocusable(getWindow());

        super.show();
        WindowUtils.applyImmersiveMode(getWindow());

        WindowUtils.clearAltFocusable(getWindow());

    }
}
