/*
 * Turns the launch intent of the hosting activity into one flow and runs it. onCreate reads the
 * callback id, scene and launch type from the intent extras, builds the matching flow and starts
 * it with a FlowManagerCallback. That callback hands updates and the final result to the flow's
 * update and finish under that id, then closes the activity. A static registry maps integer ids to
 * caller callbacks: register stores one, the take methods remove it for a single delivery, and
 * getLoginCallback reads it without removing. toSdkErrorCode folds server error codes into a
 * smaller set of result codes.
 */
package com.elravo.game.flows;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.Flow;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.LoginCallback;
import com.elravo.game.RealNameCallback;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.page.PermissionRequester;
import com.elravo.game.widgets.AlerterLog;

import java.util.HashMap;

/**
 * SDK的入口，主要是根据启动信息，创建对应的流程。
 */
public final class FlowManager extends LifeCycleManager {

    //结果钥匙，自启动结果回调
    int callbackId;

    Flow flow;

    final FragmentActivity activity;

    private FlowScene scene;
    /**
     * Static, so it is shared by every FlowManager; each key is the hashCode of its callback.
     */
    private static final HashMap<Integer, Object> callbackRegistry = new HashMap<>();

    public FlowManager(final FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("all")
    public static int register(Object callback) {
        if (callback != null) {
            // The id is the object's hashCode, so registering a second object with an equal hash
            // code replaces the first. A null callback is not stored and gets -1.
            callbackRegistry.put(callback.hashCode(), callback);
            return callback.hashCode();
        }
        return -1;
    }

    static LoginCallback takeLoginCallback(int id) {
        return (LoginCallback) callbackRegistry.remove(id);
    }

    static LoginCallback getLoginCallback(int id) {
        return (LoginCallback) callbackRegistry.get(id);
    }

    static RealNameCallback takeRealNameCallback(int id) {
        return (RealNameCallback) callbackRegistry.remove(id);
    }

    /**
     * The entry is removed even when it is not a Callback2; in that case null is returned.
     */
    static PermissionRequester.Callback2 takeUiCallback(int id) {
        Object candidate = callbackRegistry.remove(id);
        if (candidate instanceof PermissionRequester.Callback2) {
            return (PermissionRequester.Callback2) candidate;
        }
        return null;
    }


    /**
     * Several input codes share one output, and anything unlisted maps to 1005; for example 10007
     * gives 1000, 10011 gives 1003 and 10009 gives 1005.
     */
    public static int toSdkErrorCode(int code) {
        switch (code) {
            case 10001:
            case 10002:
            case 10005:
            case 10006:
            case 10008:
            case 10022:
                return 1002;
            case 10003:
            case 10007:
            case 10012:
                return 1000;
            case 10004:
                return 1001;
            case 10011:
            case 10013:
            case 10014:
                return 1003;
            default:
                return 1005;
        }
    }

    /**
     * 响应Activity的生命周期，并构造对应的流程，启动流程
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlerterLog.debug("FlowManager:onCreate");
        final Intent intent = activity.getIntent();
        // This id is the registry key that FlowManagerCallback later passes to the flow's finish
        // and update; it is -1 when the extra is absent.
        this.callbackId = intent.getIntExtra("call_back", -1);
        this.scene = FlowScene.fromCode(intent.getIntExtra("secne", 0));

        SdkContext.getInstance().attachContext(activity);
        Flow flow = null;
        final Intent intentTemp = this.activity.getIntent();
        final int launchType = intentTemp.getIntExtra("launch_type", -1);
        LoginType launchMethod;

        String webPath;
        // Launch types 1 and 9 build the same login flow from the channel_type extra, with -1
        // mapped to LoginType.UNKNOWN. Type 29 ignores the intent's scene and logs in by token in
        // the AUTO_LOGIN scene.
        switch (launchType) {
            case 1:
                final int launchMethodCode = intentTemp.getIntExtra("channel_type", -1);
                launchMethod = launchMethodCode == -1 ? LoginType.UNKNOWN : LoginType.fromCode(launchMethodCode);
                flow = new LoginFlow(this.activity, this, this.scene, null, launchMethod);
                break;
            case 4:
                // Only the DYNAMIC_WEB scene passes a URL from the web_url extra; other scenes use
                // the constructor without one.
                if (FlowScene.DYNAMIC_WEB == this.scene) {
                    webPath = intentTemp.getStringExtra("web_url");
                    flow = new WebViewFlow(this.activity, this, this.scene, webPath);
                } else {
                    flow = new WebViewFlow(this.activity, this, this.scene);
                }
                break;
            case 2:
                flow = new UserCenterFlow(this.activity, this, this.scene);
                break;
            case 6:
                flow = new FullScreenFlow(this.activity, this, this.scene);
                break;
            case 5:
                flow = new RealNameFlow(this.activity, this, this.scene);
                break;
            case 8:
                flow = new PermissionFlow(this.activity, this, this.scene);
                break;
            case 29:
                flow = new LoginFlow(this.activity, this, FlowScene.AUTO_LOGIN, null, LoginType.TOKEN);
                break;
            case 9:
                final int launchMethodValue = intentTemp.getIntExtra("channel_type", -1);
                launchMethod = launchMethodValue == -1 ? LoginType.UNKNOWN : LoginType.fromCode(launchMethodValue);
                flow = new LoginFlow(this.activity, this, this.scene, null, launchMethod);
                break;
            case 7:
                flow = new InheritFlow(this.activity, this, this.scene);
                break;
            default:
                break;
        }

        // The field must be set before start, because FlowManagerCallback reads manager.flow when
        // the flow reports back.
        this.flow = flow;

        final Flow nextFlow = this.flow;
        if (nextFlow != null) {
            nextFlow.start(new FlowManagerCallback(this));
        } else {
            // 未知的启动类型，直接关闭页面
            this.activity.finish();
        }
    }

}
