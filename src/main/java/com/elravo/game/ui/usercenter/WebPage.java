/*
 * Shows a web page as a scene and passes its events to the scene manager. onCreateView picks a
 * URL, wires a WebPageView callback for close, real-name, login-success and failure events, and
 * returns the inflated view. With no URL it refreshes the manager and returns null. Both the close
 * callback and the back key go through goBack, and hiding or showing the page resets the web
 * session.
 */
package com.elravo.game.ui.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.core.model.ApiError;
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
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.SoftInputResizer;
import com.elravo.game.widgets.Alerter.Builder;
import com.elravo.game.widgets.Alerter.DismissListener;

public class WebPage extends SceneBase {
  /* ************************************************************************************************************
   *                                                变量 & 创建view
   * ***********************************************************************************************************/
  private SoftInputResizer webController;
  private WebPageView webView;
  private final LoginType flowType = LoginType.UNKNOWN;
  private String currentUrlKey;
  private LoginInfo accountInfo;

  @Override
  public View onCreateView(ViewGroup container) {
    // The second argument is true only when the current config has a non-empty group.
    webView = new WebPageView(activity, !TextUtils.isEmpty(manager.currentConfig.group), false);
    // Loaded only once, so a recreated view reuses the stored account.
    if (accountInfo == null) {
      accountInfo = StoreManager.getInstance().loadAccount();
    }
    String url = null;
    // 获取当前的url
    if (flowType != LoginType.UNKNOWN) {
      String sessionId = null;
      if (FlowScene.isQuickLogin(manager.getSceneType())) {
        LoginCache sessionHolder = StoreManager.getInstance().loadSession(currentUrlKey);
        if (sessionHolder != null) {
          sessionId = sessionHolder.sdkUid;
        }
      } else if (accountInfo != null) {
        sessionId = accountInfo.uid;
      }
      url = ApiRequest.buildUrl(manager.getSceneType(), StoreManager.getInstance().loadUserInfo(), info.url, sessionId);
    } else if (!TextUtils.isEmpty(info.url)) {
      url = info.url;
    }
    AlerterLog.debug("url:" + url);
    // 检查url是否为空
    if (!TextUtils.isEmpty(url) && webView != null) {
      webView.url = url;
      webView.setListener(new WebPageView.Callback() {
        @Override
        public void onClose() {
          goBack();
        }

        @Override
        public void onVerified(String message) {

        }

        @Override
        public void onRealnameVerified(int result) {
          // Sends the real-name result as a CodeResult carrying the scene type, config code and
          // title.
          manager.onEvent(new SceneResult.CodeResult(manager.getSceneType(), config.code, config.title).setValue(result));
        }

        @Override
        public void onLoginSuccess(UserAccountInfo userAccountInfo) {
          manager.onResult(userAccountInfo);
        }

        @Override
        public void onFailed(int code, ApiError error) {
          // Code 100 closes the flow with error 10005; any other failure shows an alert built from
          // the error, and dismissing it shows the scene of the current group.
          if (code == 100) {
            manager.onError(new ApiError(10005, null));
          } else {
            Builder.fromApiError(activity, error, new DismissListener() {
              @Override
              public void onDismiss() {
                manager.show(manager.scenes.get(manager.currentConfig.group));
              }
            }).show();
          }
        }
      });
      View view = webView.createView(R.layout.noah_game__uc_web, container);
      // The session is reset right after the view is built, and again on every hidden-state
      // change.
      webView.resetSession();
      return view;
    } else {
      // 直接返回失败
      manager.refresh();
      return null;
    }
  }

  /** Back to the scene's group; a page with none (a full-screen web flow) closes with 10007. */
  private void goBack() {
    if (manager.scenes.get(manager.currentConfig.group) == null) {
      manager.onError(new ApiError(10007, null));
    } else {
      manager.refresh();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    if (webView != null) {
      webView.resetSession();
    }
  }

  @Override
  public synchronized void onDestroy() {
    AlerterLog.debug("onDestroy");
    // The field is nulled after destroy, so a second call does nothing.
    if (webController != null) {
      webController.destroy();
      webController = null;
    }
  }

  @Override
  public boolean onBackPressed() {
    goBack();
    return true;
  }
}
