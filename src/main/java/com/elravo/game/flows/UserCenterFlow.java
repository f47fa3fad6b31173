package com.elravo.game.flows;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.api.UiItemList;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.flows.usercenter.NavItemHandler;
import com.elravo.game.flows.usercenter.UserCenterInitNode;
import com.elravo.game.flows.usercenter.UserCenterNode;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.security.SecurityMailItems;
import com.elravo.game.widgets.AgeTipsHelper;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.WindowUtils;
import com.elravo.game.widgets.Alerter.Builder;
import com.elravo.game.widgets.Alerter.DismissListener;

import java.util.ArrayList;

/**
 * 个人中心弹窗流程
 */
public final class UserCenterFlow implements Flow {

    private final LifeCycleManager lifeCycleManager;
    private Node node;

    FragmentActivity activity;

    public UserCenterFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        this.activity = activity;
        this.node = new UserCenterNode(activity, scene, lifeCycleManager);
        this.lifeCycleManager = lifeCycleManager;
    }

    public static Intent attachExtra(Intent intent, String navContent) {
        return UserCenterNode.putNavExtras(intent, null, navContent);
    }

    public static Intent attachExtras(Intent intent, String navType, String navContent) {
        return UserCenterNode.putNavExtras(intent, navType, navContent);
    }

    @Override
    public void finish(int callbackId, FlowResult result) {
        LoginCallback callback = FlowManager.takeLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            callback.onSuccess((User) result.getData());
        } else if (result.isLogout()) {
            callback.onLogout();
        } else if (result.isCloseView()) {
            User user = null;
            if (SdkContext.getRuntimeConfig().ready.get()) {
                LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                UserRecord userRecord = StoreManager.getInstance().loadUserInfo();
                user = new User(loginInfo.uid, loginInfo.sessionKey, loginInfo.loginType.code, userRecord.userId,
                        loginInfo.securityEmail, loginInfo.minorStatus2, LoginType.fromCode(loginInfo.availableTypes));
                SdkContext.getRuntimeConfig().setReady(false);
            }
            callback.onDialogFinish(user);
        } else {
            ApiError error = result.getError();
            callback.onFailure(FlowManager.toSdkErrorCode(error.getCode()), error.getReason(), 102);
        }
    }

    @Override
    public LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    @Override
    public void update(Node node, FlowResult result, int callbackId) {
        LoginCallback callback = FlowManager.getLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        if (result.getData() instanceof Integer) {
            callback.onRealNameChanged((Integer) result.getData());
        }
    }

    @Override
    public Node next(Node node, FlowResult result, FlowCallback callback) {
        if (node instanceof UserCenterNode) {
            return new AppInitNode(activity, lifeCycleManager, ((UserCenterNode) node).getScene());
        } else if (node instanceof AppInitNode) {
            return new UserCenterInitNode(getLifeCycleManager(), (FlowScene) node.getScene());
        }
        return null;
    }

    @Override
    public Flow start(FlowCallback callback) {
        AlerterLog.debug("UserCenter:start");
        node.start(new FlowCallback() {
            @Override
            public void onFinish(Node n, FlowResult result) {
                if (result.isSuccess()) {
                    if (result.getData() instanceof UiItemList) {
                        UserCenterNode userCenterNode = (UserCenterNode) UserCenterFlow.this.node;
                        FlowScene scene = (FlowScene) n.getScene();
                        UiItemList data = (UiItemList) result.getData();
                        ContentManager panel = userCenterNode.panel;
                        if (data != null) {
                            for (MenuItem item : data.items) {
                                String tag = item.tag;
                                panel.scenes.put(item.tag, new SceneInfo("security_email".equals(tag) ? 300
                                        : "restore_account".equals(tag) ? 321 : 0, item));
                            }
                            panel.order = data.labels;
                        }
                        // The security mail page also brings the restore account and setting pages
                        if (userCenterNode.panel.scenes.containsKey("security_email")
                                && !userCenterNode.panel.scenes.containsKey("restore_account")) {
                            userCenterNode.panel.scenes.put("restore_account",
                                    SecurityMailItems.restoreAccountItem(userCenterNode.activity, "security_email", null));
                        }
                        if (userCenterNode.panel.scenes.containsKey("security_email")
                                && !userCenterNode.panel.scenes.containsKey("setting")) {
                            userCenterNode.panel.scenes.put("setting",
                                    SecurityMailItems.settingItem(userCenterNode.activity, null, null));
                        }
                        SceneInfo current = userCenterNode.panel.scenes.get(userCenterNode.currentTag);
                        if (current != null) {
                            current.updateLoginState(userCenterNode.loggedIn);
                        }
                        boolean isHome = "home".equals(userCenterNode.currentTag);
                        boolean unavailable = current == null || !current.available;
                        if (!userCenterNode.loggedIn && !FlowScene.isQuickLogin(scene)
                                && !FlowScene.isRestoreAccount(scene) && (isHome || unavailable)) {
                            userCenterNode.currentTag = "switch";
                            userCenterNode.selectedTag = "switch";
                        }
                        SceneInfo target = userCenterNode.panel.scenes.get(userCenterNode.currentTag);
                        // Web items are shown as a dynamic web page instead of the navigation panel
                        if (target != null && (target.item.isWebPage() || target.item.isExternalPage())) {
                            userCenterNode.panel.show(new SceneResult.WebScene(FlowScene.DYNAMIC_WEB, target));
                            onFinish(userCenterNode, FlowResult.failure(new ApiError(10007, null)));
                            return;
                        }
                        if (target == null) {
                            userCenterNode.currentTag = "home";
                            userCenterNode.selectedTag = "home";
                            target = userCenterNode.panel.scenes.get(userCenterNode.currentTag);
                        }
                        userCenterNode.navigationBar = (RecyclerView) userCenterNode.activity.findViewById(
                                SkinManager.getInstance().getId(R.id.noah_game__uc_navigation_bar));
                        LinearLayoutManager manager = new LinearLayoutManager(userCenterNode.activity);
                        manager.setOrientation(
                                userCenterNode.activity.getResources().getConfiguration().orientation == 2 ? 1 : 0);
                        userCenterNode.navigationBar.setLayoutManager(manager);
                        userCenterNode.navItems = new ArrayList<>();
                        for (String tag : userCenterNode.panel.order) {
                            if (!"loading".equals(tag)) {
                                SceneInfo info = userCenterNode.panel.scenes.get(tag);
                                if (info != null) {
                                    info.clickListener = new NavItemHandler(userCenterNode, info, tag);
                                    if (userCenterNode.selectedTag.equals(info.tag)) {
                                        info.selected = true;
                                    }
                                    if (info.visibleInNav) {
                                        userCenterNode.navItems.add(info);
                                    }
                                }
                            }
                        }
                        userCenterNode.navAdapter = new UserCenterNode.NavAdapter(userCenterNode.navItems);
                        userCenterNode.navigationBar.setAdapter(userCenterNode.navAdapter);
                        userCenterNode.navigationBar.setVisibility(!userCenterNode.showNavigation ? 4 : 0);
                        if (!userCenterNode.showNavigation) {
                            target.title = "";
                        }
                        userCenterNode.panel.show(target);
                        userCenterNode.ageTipsIcon = (ImageView) userCenterNode.activity.findViewById(
                                SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
                        boolean fullScreen = WindowUtils.isFullScreen(userCenterNode.activity);
                        AgeTipsHelper.displayAgeTips(userCenterNode.activity, userCenterNode.ageTipsIcon, !fullScreen);
                        return;
                    }
                    Node nextNode = UserCenterFlow.this.next(n, result, this);
                    if (nextNode != null) {
                        nextNode.start(this);
                    } else if (callback != null) {
                        callback.onFinish(n, result);
                    }
                } else {
                    Builder.fromApiError(activity, result.getError(), new DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (callback != null) {
                                callback.onFinish(n, result);
                            }
                        }
                    }).build();
                }
            }

            @Override
            public void onUpdate(Node node, FlowResult result) {
                if (callback != null) {
                    callback.onUpdate(node, result);
                }
            }
        });
        return this;
    }
}
