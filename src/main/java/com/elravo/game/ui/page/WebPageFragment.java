/*
 * Shows a web page for a scene and turns the page's callbacks into scene manager calls: login
 * success becomes onResult, failures become onError, and verification messages become events. A
 * real-name result from the page is only recorded. It is reported as a CodeResult when the user
 * closes the page or presses back, or as error 10007 if none arrived. onCreateView builds the view
 * and attaches a keyboard listener that hides the title bar while typing, and onDestroy releases
 * that listener.
 */
package com.elravo.game.ui.page;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.core.model.ApiError;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.ApiRequest;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.WebPageView;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.SoftInputResizer;

public class WebPageFragment extends SceneBase {

    /**
     * This is always UNKNOWN, so the URL always comes from info.url and the buildUrl branch
     * never runs.
     */
    private final LoginType loginType = LoginType.UNKNOWN;
    private String flowId;
    private WebPageView webView;
    private LoginInfo loginInfo;
    /**
     * Set together with resultCode by onRealnameVerified; while false, the default resultCode of
     * -1 is never reported.
     */
    private boolean resultReady = false;
    private int resultCode = -1;
    /**
     * Created at most once per fragment, in the first onCreateView, and destroyed and cleared in
     * onDestroy.
     */
    private SoftInputResizer titleBarHelper;

    /**
     * Resets the page session on both hiding and showing, since the flag is not checked.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (webView != null) {
            webView.resetSession();
        }
    }

    @Override
    public final synchronized void onDestroy() {
        AlerterLog.debug("onDestroy");
        if (titleBarHelper != null) {
            titleBarHelper.destroy();
            titleBarHelper = null;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Steps back in the page history first; only when no history is left does the scene end.
        // Needs onCreateView to have run, because webView is used here without a null check.
        if (webView.checkHistoryPage()) {
            return true;
        }

        if (resultReady) {
            SceneResult.CodeResult result = new SceneResult.CodeResult(manager.getSceneType(), config.code, config.title);
            manager.onEvent(result.setValue(resultCode));
        } else {
            manager.onError(new ApiError(10007, null));
        }
        // Always true, so every back press is reported as handled.
        return true;
    }

    @Override
    public final void onResume() {
        if (webView != null) {
            webView.dismissView();
        }
    }

    @Override
    public final View onCreateView(ViewGroup root) {
        // The second flag is true when the current config has a non-empty group.
        webView = new WebPageView(activity, !TextUtils.isEmpty(manager.currentConfig.group), true);
        // Loaded only once; later views reuse the cached account.
        if (loginInfo == null) {
            loginInfo = StoreManager.getInstance().loadAccount();
        }
        String url;
        if (loginType != LoginType.UNKNOWN) {
            String uid = null;
            if (FlowScene.isQuickLogin(manager.getSceneType())) {
                LoginCache cache = StoreManager.getInstance().loadSession(flowId);
                if (cache != null) {
                    uid = cache.sdkUid;
                }
            } else if (null != loginInfo) {
                uid = loginInfo.uid;
            }

            url = ApiRequest.buildUrl(manager.getSceneType(), StoreManager.getInstance().loadUserInfo(), info.url, uid);
        } else if(!TextUtils.isEmpty(info.url)) {
            url = info.url;
        } else url = null;

        AlerterLog.debug("url:" + url);

        // No URL means no page: error 10006 is reported and no view is returned.
        if (TextUtils.isEmpty(url) || webView == null) {
            manager.onError(new ApiError(10006, null));
            return null;
        }
        webView.url = url;
        webView.setListener(new WebPageView.Callback() {

            @Override
            public void onLoginSuccess(UserAccountInfo userAccountInfo) {
                manager.onResult(userAccountInfo);
            }

            @Override
            public void onFailed(final int errCode, final ApiError error) {
                // Code 100 maps straight to error 10005 with no alert; any other failure shows an
                // alert built from the error and reports that same error only after the alert is
                // dismissed.
                if (errCode == 100) {
                    manager.onError(new ApiError(10005, null));
                    return;
                }
                Alerter.Builder.fromApiError(activity, error,new  Alerter.DismissListener() {
                    @Override
                    public void onDismiss() {
                        manager.onError(error);
                    }
                }).build();

            }

            @Override
            public void onRealnameVerified(int resultCode ) {
                // Only stored here; onClose or onBackPressed reports it, and a later call
                // overwrites the earlier code.
                resultReady = true;
                WebPageFragment.this.resultCode = resultCode;
            }

            @Override
            public void onVerified(String resultMessage) {
                FlowScene scene = manager.getSceneType();
                // The verified message is delivered as the payload of an ErrorResult event for the
                // current scene and config.
                SceneResult.ErrorResult errorResult = new SceneResult.ErrorResult(scene, config.code, config.title);
                manager.onEvent(errorResult.setPayload(resultMessage));
            }

            @Override
            public void onClose() {
                // Same outcome as onBackPressed once the page history is exhausted.
                if (resultReady) {
                    SceneResult.CodeResult result = new SceneResult.CodeResult(manager.getSceneType(), config.code, config.title);
                    manager.onEvent(result.setValue(resultCode));
                } else {
                    manager.onError(new ApiError(10007, null));
                }
            }

        });
        View view = webView.createView(R.layout.noah_game__web, root);
        GameUtils.applyNotchInsets(activity, view);
        webView.resetSession();
        if (titleBarHelper == null) {
            // hides the title bar while the soft keyboard is shown
            titleBarHelper = new SoftInputResizer(activity, new SoftInputResizer.OnKeyboardVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    // Looked up in the view captured when the listener was made; INVISIBLE keeps
                    // the bar's space, so the layout does not shift.
                    View titleBar = view.findViewById(R.id.noah_game__web_title_bar);
                    if (visible) {
                        if (titleBar != null) {
                            titleBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (titleBar != null) {
                            titleBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        return view;
    }

}
