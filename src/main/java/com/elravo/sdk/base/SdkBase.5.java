package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.ActivationInfoBuilder;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each nt* entry point forwards a call from the game. Most post to the UI thread of myCtx, call
 * every sub-SDK in sdkInstMap first and this instance last. Sub-SDK order follows HashMap
 * iteration and is not fixed. Calls guarded by rejectIfGuest return early on the caller's thread,
 * before anything is posted.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    /**
     * Methods that cast this to Activity and post to its UI thread need it to be an Activity. A
     * null or other Context makes them throw.
     */
    protected Context myCtx = null;

    private OnStartupListener startupListener = null;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private OnControllerListener controllerListener = null;

    // 记录所有子SDK实例
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();

    // 记录所有登录SDK实例
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();


    @Override
    public void ntQueryRank(final QueryRankInfo queryRankInfo) {
        if (rejectIfGuest("ntQueryRank")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).queryRank(queryRankInfo);
                }
                queryRank(queryRankInfo);
            }
        });
    }

    @Override
    public void ntQuerySkuDetails(final String skuType, final List<String> skuIds) {
        if (rejectIfGuest("ntQuerySkuDetails")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).querySkuDetails(skuType, skuIds);
                }
                querySkuDetails(skuType, skuIds);
            }
        });
    }

    @Override
    public void ntRemoveCheckedOrders(final String trackingNumber) {
        // The caller's thread id is taken before posting, so the log inside can show both threads.
        final long curThreadTid = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + curThreadTid + ","
                        + "ui thread:" + Thread.currentThread().getId());
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).removeCheckedOrders(trackingNumber);
                }
                removeCheckedOrders(trackingNumber);
            }
        });
    }

    @Override
    public void ntScannerQRCode(final String so) {
        final long curThreadTid = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + curThreadTid + ","
                        + "ui thread:" + Thread.currentThread().getId());
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).scannerQRCode(so);
                }
                scannerQRCode(so);
            }
        });
    }

    /**
     * Runs on the caller's thread and reaches only this instance, not the sub-SDKs.
     */
    @Override
    public void ntSelectChannelOption(int option) {
        selectChannelOption(option);
    }

    /**
     * Only this instance is called. The sub-SDKs are not told.
     */
    @Override
    public void ntSendLocalNotification(final String param) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLocalNotification(param);
            }
        });
    }

    @Override
    public void ntSendProfile(final String step, final boolean custom) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).sendProfile(step, custom);
                }
                sendProfile(step, custom);
            }
        });
    }

    @Override
    public void ntSendPushNotification(final String title, final List<String> emailAddresses) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendPushNotification(title, emailAddresses);
            }
        });
    }

    @Override
    public void ntSetFloatBtnVisible(final boolean _visible) {
        // Casting null gives null, so this check catches an unset context. A context that is not
        // an Activity still fails the cast.
        Activity activity = (Activity) myCtx;
        if (activity == null) {
            UniSdkUtils.e("UniSDK Base", "ntSetFloatBtnVisible myCtx is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).setFloatBtnVisible(_visible);
                }
                setFloatBtnVisible(_visible);
            }
        });
    }

    @Override
    public void ntSetUsePushNotification(final boolean _enable) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUsePushNotification(_enable);
            }
        });
    }

    @Override
    public void ntSetUserIdentifier(final String userIdName) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).setUserIdentifier(userIdName);
                }
                setUserIdentifier(userIdName);
            }
        });
    }

    /**
     * Runs on the caller's thread and reaches only this instance, not the sub-SDKs.
     */
    @Override
    public void ntSetZone(String param) {
        setZone(param);
    }

    @Override
    public void ntShare(final ShareInfo shareInfo) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 特殊渠道优先
                String specialChannel = "";
                // The first sub-SDK, in HashMap iteration order, that names a special channel
                // wins. With several claimants, which one wins is not fixed.
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    specialChannel = sdkInstMap.get(key).specialShareChannel(shareInfo);
                    if (!TextUtils.isEmpty(specialChannel)) {
                        break;
                    }
                }
                // Login SDKs are asked only when no sub-SDK named a channel.
                if (TextUtils.isEmpty(specialChannel)) {
                    for (SdkBase loginSdkInst : loginSdkInstMap.values()) {
                        specialChannel = loginSdkInst.specialShareChannel(shareInfo);
                        if (!TextUtils.isEmpty(specialChannel)) {
                            break;
                        }
                    }
                }
                // A named channel ends routing here. The sub-SDK map is checked before the login
                // map. If the name is in neither map, nothing is shared.
                if (!TextUtils.isEmpty(specialChannel)) {
                    if (sdkInstMap.containsKey(specialChannel)) {
                        sdkInstMap.get(specialChannel).share(shareInfo);
                    } else if (loginSdkInstMap.containsKey(specialChannel)) {
                        loginSdkInstMap.get(specialChannel).share(shareInfo);
                    }
                    return;
                }

                // 优先使用ngshare分享
                int platform = shareInfo.getShareChannel();

                UniSdkUtils.d("UniSDK Base", "ntShare platform:" + platform);
                // Only the platform codes listed below go to ngshare. Other codes fall through to
                // the next step.
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare")) {
                    // share platforms that ngshare handles
                    if ((100 == platform) ||
                            (117 == platform) ||
                            (105 == platform) ||
                            (106 == platform) ||
                            (101 == platform) ||
                            (102 == platform) ||
                            (118 == platform) ||
                            (103 == platform) ||
                            (104 == platform)) {
                        UniSdkUtils.d("UniSDK Base", "call ngshare");
                        sdkInstMap.get("ngshare").share(shareInfo);
                        return;
                    }
                }
                // ngshare_compat takes every share that reaches this point, whatever its platform
                // code. That includes listed codes when ngshare is absent.
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare_compat")) {
                    sdkInstMap.get("ngshare_compat").share(shareInfo);
                    return;
                }
                // This instance shares only when no special channel, ngshare or ngshare_compat
                // took the request.
                share(shareInfo);
            }
        });
    }

    @Override
    public void ntShowBoard(final String boardId, final String multiFlag, final String socialFlag) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoard(boardId, multiFlag, socialFlag);
            }
        });
    }

    /**
     * Only the "protocol" sub-SDK receives this, on the caller's thread. This instance's own
     * showCompactView is not called here.
     */
    @Override
    public void ntShowCompactView(boolean _param) {
        SdkBase sdk = sdkInstMap.get("protocol");
        if (null == sdk) {
            UniSdkUtils.e("UniSDK Base", "no protocol channel");
        } else {
            sdk.showCompactView(_param);
        }
    }

    @Override
    public void ntShowConversation() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showConversation();
                }
                showConversation();
            }
        });
    }

    @Override
    public void ntShowDaren() {
        if (rejectIfGuest("ntShowDaren")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDaren();
            }
        });
    }

    @Override
    public void ntShowFAQs() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showFAQs();
                }
                showFAQs();
            }
        });
    }

    @Override
    public void ntShowRewardView(final List<String> rewardIds) {
        if (rejectIfGuest("ntShowRewardView")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardView(rewardIds);
            }
        });
    }

    @Override
    public void ntShowWeb(final String url) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showWeb(url);
                }
                showWeb(url);
            }
        });
    }

    @Override
    public void ntSwitchAccount() {
        if (rejectIfGuest("ntSwitchAccount")) {
            return;
        }
        // Without the feature, the call returns on the caller's thread and nothing is posted.
        if (!hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The feature is read again when the runnable runs. When it is present, only this
                // instance switches and the sub-SDKs are not asked.
                if (hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                    switchAccount();
                } else {
                    // Only the first sub-SDK found with the feature switches. Among several,
                    // HashMap gives no fixed order.
                    Iterator<String> keys = sdkInstMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        SdkBase sdkinst = sdkInstMap.get(key);
                        if (sdkinst.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                            sdkinst.switchAccount();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void ntTrackCustomEvent(final String name, final String params) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 优先使用ngadvert采数
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngadvert")) {
                    // When ngadvert is present, it is the only receiver. Other sub-SDKs and this
                    // instance get nothing.
                    UniSdkUtils.d("UniSDK Base", "call ngadvert");
                    sdkInstMap.get("ngadvert").trackCustomEvent(name, params);
                } else {
                    // Without ngadvert, every sub-SDK gets the event, then this instance.
                    Iterator<String> keys = sdkInstMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        sdkInstMap.get(key).trackCustomEvent(name, params);
                    }
                    trackCustomEvent(name, params);
                }
            }
        });
    }

    @Override
    public void ntUpLoadUserInfo() {
        UniSdkUtils.d("UniSDK Base", "ntUpLoadUserInfo");
        // Returns before anything else when there is no context, since the activation builders and
        // the UI-thread post both need it.
        if (null == myCtx) {
            return;
        }

        // 新的激活流程
        if (useNewSdkProcedure()) {
            // The stage is compared case-insensitively. An empty or unknown value reports nothing
            // here.
            String userinfoStage = getPropStr("USERINFO_STAGE", "");
            if ("USERINFO_STAGE_ENTER_SERVER".equalsIgnoreCase(userinfoStage)) {
                // Order within this stage: game-login success first, then the LoginRole report,
                // then the login-role handling.
                ntGameLoginSuccess();
                dispatchDrpf(ActivationInfoBuilder.buildLoginRoleInfo(myCtx), "LoginRole");
                ActivationInfoBuilder.handleLoginRole(myCtx, this);
            } else if ("USERINFO_STAGE_CREATE_ROLE".equalsIgnoreCase(userinfoStage)) {
                dispatchDrpf(ActivationInfoBuilder.buildCreateRoleInfo(myCtx), "CreateRole");
            }
        }

        // The activation reporting above runs before this check, so it happens for guests too.
        // Only the fan-out below is skipped for them.
        if (rejectIfGuest("ntUpLoadUserInfo")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).upLoadUserInfo();
                }
                upLoadUserInfo();
            }
        });
    }

    @Override
    public void ntUpdateAchievement(final String id, final int value) {
        if (rejectIfGuest("ntUpdateAchievement")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateAchievement(id, value);
                }
                updateAchievement(id, value);
            }
        });
    }

    @Override
    public void ntUpdateApi(final String apiName, final String value) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateApi(key, value);
                }
                updateApi(apiName, value);
            }
        });
    }

    @Override
    public void ntUpdateEvent(final String id, final int count) {
        if (rejectIfGuest("ntUpdateEvent")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateEvent(id, count);
                }
                updateEvent(id, count);
            }
        });
    }

    @Override
    public void ntUpdateRank(final String rankId, final double score) {
        if (rejectIfGuest("ntUpdateRank")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateRank(rankId, score);
                }
                updateRank(rankId, score);
            }
        });
    }

    @Override
    public void ntVerifyMobile(final int step) {
        if (rejectIfGuest("ntVerifyMobile")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).verifyMobile(step);
                }

                // Unlike the other fan-outs, login SDKs are also told, after the sub-SDKs and
                // before this instance.
                keys = loginSdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    loginSdkInstMap.get(key).verifyMobile(step);
                }
                verifyMobile(step);
            }
        });
    }

    /**
     * Replays the orders recorded locally for the current role to the consume-order URL. It gives
     * up, with only a log line, if any of these is empty: the server key, the role id, the
     * created-orders index, the encrypted blob or the URL. It also gives up if the index can't be
     * decoded. Nothing is thrown to the caller.
     */
    @Override
    public void ntVerifyOrder() {
        UniSdkUtils.i("UniSDK Base", "ntVerifyOrder");

        // 从SdkMgr.props中获取: UniSDK server key, 验证订单用
        String uniSdkServerKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
        if (TextUtils.isEmpty(uniSdkServerKey)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
            return;
        }

        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
        if (TextUtils.isEmpty(roleId)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.USERINFO_UID is empty");
            return;
        }

        // The index is stored per role under "OrdersCreated_" plus the role id. It holds Base64 of
        // a JSON object whose keys are tracking numbers.
        String ordersCreatedEncode = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleId, "");
        if (TextUtils.isEmpty(ordersCreatedEncode)) {
            UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + roleId);
            return;
        }

        Map orders_created;
        // Starts as the raw stored text, so the error log below still shows the input when Base64
        // decoding itself fails.
        String strJson = ordersCreatedEncode;
        try {
            strJson = new String(Base64.decode(ordersCreatedEncode, Base64.DEFAULT), "UTF-8");
            orders_created = StrUtil.jsonToMapSet(strJson);
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + strJson);
            e.printStackTrace();
            return;
        }

        UniSdkUtils.d("UniSDK Base", "ntVerifyOrder, orders_created=" + orders_created);
        // TreeMap sorts the tracking numbers, so the same set of orders always serializes to the
        // same orderinfo JSON.
        Map<String, Object> orderinfoMap = new TreeMap<>();
        // 循环遍历本地orders，收集待补单的订单
        Iterator iter = orders_created.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String tracking_str = (String) entry.getKey();
            // Each tracking number has its own preference entry holding the order's creation JSON.
            // Tracking numbers without one are left out of the batch rather than failing it.
            String orderCreateJson = getSharedPrefUniSDKServer().getString(tracking_str, "");
            if (!TextUtils.isEmpty(orderCreateJson)) {
                orderinfoMap.put(tracking_str, orderCreateJson);
            }
        }

        // 打包补单请求
        if (orderinfoMap.size() == 0) {
            UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, no order to consume for roleid:" + roleId);
            return;
        }

        String orderInfoJson = StrUtil.mapToJson(orderinfoMap).toString();
        // The encrypted blob is sent exactly as stored, without decoding. It is read only after at
        // least one order was collected.
        String ordersEncryptedEncode = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleId, "");
        if (TextUtils.isEmpty(ordersEncryptedEncode)) {
            UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, ORDERS_ENCRYPTED is empty for roleid:" + roleId);
            return;
        }

        // 从SdkMgr.props中获取: UniSDK consumeorder url，补单验证用
        String consumeOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_CONSUMEORDER_URL");
        if (TextUtils.isEmpty(consumeOrderUrl)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CONSUMEORDER_URL is empty");
            return;
        }

        // TreeMap sorts the body fields by name: encrypted, orderinfo, privateparam, roleid.
        Map<String, String> postParams = new TreeMap<>();
        // One request id goes both into the body and into transParam, so the request and its
        // callback carry the same value.
        String privateParam = generateRequestId();
        postParams.put("roleid", roleId);
        postParams.put("orderinfo", orderInfoJson);
        postParams.put("encrypted", ordersEncryptedEncode);
        postParams.put("privateparam", privateParam);

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = consumeOrderUrl;
        item.bSync = Boolean.TRUE;
        item.leftRetry = 0;
        item.setBody(postParams);
        item.keyRSA = uniSdkServerKey;
        item.transParam = privateParam;
        item.callback = new ConsumeOrderCallback();
        // Goes onto the queue named "PAY". The response is handled by ConsumeOrderCallback, not by
        // this method.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    /**
     * CONTINUE_CALLER_THREAD defaults to 1, and only the value 2 moves the callback to the GL
     * thread. Any other value calls the listener directly on the current thread, with no post to
     * the UI thread.
     */
    public void onClickSplashDone() {
        if (null == startupListener) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
        } else {
            // 2: continue on the GL thread
            if (2 == getPropInt("CONTINUE_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        startupListener.onClickSplash();
                    }
                });
            } else {
                startupListener.onClickSplash();
            }
        }
    }

    public void onEnterGameDone(final String channelExcuseInfo, final String serverInfo) {
        UniSdkUtils.d("UniSDK Base", "onEnterGameDone");
        if (null == receiveMsgListener) {
            UniSdkUtils.e("UniSDK Base", "receiveMsgListener null");
            return;
        }
        // Here a value other than 2 posts to the UI thread, instead of calling in place as
        // onClickSplashDone does.
        if (2 == getPropInt("CONTINUE_CALLER_THREAD", 1)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    receiveMsgListener.onEnterGame(channelExcuseInfo, serverInfo);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveMsgListener.onEnterGame(channelExcuseInfo, serverInfo);
                }
            });
        }
    }

    /**
     * Controller callbacks use their own property, CONTROLLER_CALLER_THREAD, default 1. The value
     * 2 posts to the GL thread; anything else posts to the UI thread. The same rule holds for
     * onKeyPressure, onKeyUp and onLeftStick.
     */
    public void onKeyDown(final int type, final PadEvent action) {
        // A missing listener is only logged, and the event is dropped.
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyDown(type, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyDown(type, action);
                    }
                });
            }
        }
    }


    public void onKeyPressure(final int type, final float p, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyPressure(type, p, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyPressure(type, p, action);
                    }
                });
            }
        }
    }


    public void onKeyUp(final int type, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyUp(type, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyUp(type, action);
                    }
                });
            }
        }
    }


    public void onLeftStick(final float x, final float y, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
                        controllerListener.onLeftStick(x, y, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
                        controllerListener.onLeftStick(x, y, action);
                    }
                });
            }
        }
    }

}
