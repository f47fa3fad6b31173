package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.LoginFlowHelper;
import com.elravo.sdk.base.function.ActivationInfoBuilder;
import com.elravo.sdk.base.utils.DeviceDataCenter;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.modules.api.ModulesCallback;
import com.elravo.sdk.modules.api.ModulesManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK抽象基类。
 * <p>
 * nt*()方法的一般行为是, 先分发到所有渠道SDK实现中相应的渠道SDK接口, 然后再调用自己的实现。
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

	/**
	 * 默认的移动支付方式
	 */
	private String cmccPaytype;
	/**
	 * 启动时间
	 */
	private long initStartTime;
	/**
	 * 上次调用登录的时间
	 */
	private long anonymousLoginTime;
	/**
	 * 当前StartActiventy
	 */
	protected Context myCtx = null;
	/**
	 * 历史订单查询结果回调listener
	 */
	private OnOrderCheckListener orderCheckListener = null;
	/**
	 * 用户离开SDK回调listener
	 */
	private OnLeaveSdkListener leaveSdkListener = null;
	/**
	 * 验证结果listener
	 */
	private OnVerifyListener verifyListener = null;
	/**
	 * 扫码回调listener
	 */
	private OnCodeScannerListener codeScannerListener = null;
	/**
	 * 二维码回调listener
	 */
	private OnQRCodeListener qrCodeListener = null;
	private Map<String, String> propMap = new HashMap<>();
	/**
	 * 当前所有的渠道SDK
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
	/**
	 * 登录渠道SDK
	 */
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();

	//Sdkbase TAG
	private static final String TAG = "UniSDK Base";

	/**
	 * 按订单所属渠道消耗订单, 找不到对应渠道时使用登录渠道
	 */
	@Override
	public void ntConsume(final OrderInfo orderInfo) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An order whose channel matches this SDK is consumed here. Otherwise it goes to
				// the matching child SDK. If no child matches, it falls back to this SDK, the
				// login channel.
				String orderChannel = orderInfo.getOrderChannel();
				if (orderChannel.equals(getChannel())) {
					consume(orderInfo);
				} else {
					SdkBase sdkInst = sdkInstMap.get(orderChannel);
					if (sdkInst != null) {
						sdkInst.consume(orderInfo);
					} else {
						UniSdkUtils.w(TAG, "orderChannel SdkBase is null, use login channel: " + getChannel());
						consume(orderInfo);
					}
				}
			}
		});
	}

	@Override
	public void ntCreateQRCode(String qrContent, int width, int height, String formatUrl) {
		// Final copies let the anonymous Runnable capture the arguments.
		final String qrContent0 = qrContent;
		final int width0 = width;
		final int height0 = height;
		final String formatUrl0 = formatUrl;
		// The caller's thread id is captured so the log can compare it with the UI thread's id.
		final long tid = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
				// Every child SDK handles the call first and this SDK last, as in the other
				// broadcast methods. Child order follows HashMap iteration and is unspecified.
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.createQRCode(qrContent0, width0, height0, formatUrl0);
				}
				createQRCode(qrContent0, width0, height0, formatUrl0);
			}
		});
	}

	@Override
	public void ntDeleteInviters(List<String> openids) {
		// The guest check runs on the caller's thread. A true result ends the call before anything
		// is posted.
		if (rejectIfGuest("ntDeleteInviters")) {
			return;
		}
		final List<String> openids0 = openids;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deleteInviters(openids0);
			}
		});
	}

	@Override
	public void ntDisConnectFromChannel() {
		// Runs on the caller's thread and is not forwarded to child SDKs.
		disConnectFromChannel();
	}

	@Override
	public void ntDisplayAchievement() {
		if (rejectIfGuest("ntDisplayAchievement")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayAchievement();
				}
				displayAchievement();
			}
		});
	}

	@Override
	public void ntDisplayLeaderboard(String leaderboardName) {
		if (rejectIfGuest("ntDisplayLeaderboard")) {
			return;
		}
		final String leaderboardName0 = leaderboardName;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayLeaderboard(leaderboardName0);
				}
				displayLeaderboard(leaderboardName0);
			}
		});
	}

	@Override
	public void ntDisplayQuests(int[] questsEvent) {
		if (rejectIfGuest("ntDisplayQuests")) {
			return;
		}
		final int[] questsEvent0 = questsEvent;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayQuests(questsEvent0);
				}
				displayQuests(questsEvent0);
			}
		});
	}

	@Override
	public void ntDoSdkRealNameRegister() {
		if (rejectIfGuest("ntAntiAddiction")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSdkRealNameRegister();
			}
		});
	}

	/**
	 * 自定义扩展接口调用, 透传调用内容。
	 * notMainThread为true时在当前线程处理, 否则转到主线程处理。
	 */
	@Override
	public void ntExtendFunc(final String json) {
		// The null check comes before the Activity cast. Without a context the call is logged and
		// dropped.
		if (myCtx == null) {
			UniSdkUtils.d(TAG, "call ntExtendFunc(json), myCtx null");
			return;
		}
		try {
			// Malformed JSON is logged and dropped, so no SDK receives the call.
			final JSONObject jsonObj = new JSONObject(json);
			final String methodId = jsonObj.optString("methodId");
			// Without notMainThread the call is posted to the UI thread. With it, dispatch happens
			// synchronously on the caller's thread.
			final boolean notMainThread = jsonObj.optBoolean("notMainThread", false);
			UniSdkUtils.d(TAG, "ntExtendFunc methodId:" + methodId);
			final long tid = Thread.currentThread().getId();
			if (notMainThread) {
				UniSdkUtils.d(TAG, "cur thread:" + tid);
				// If dispatchExtendFunc returns false, the raw JSON string is broadcast instead.
				boolean handled = dispatchExtendFunc(methodId, jsonObj);
				if (!handled) {
					broadcastExtendFunc(methodId, json);
				}
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
						boolean handled = dispatchExtendFunc(methodId, jsonObj);
						if (!handled) {
							broadcastExtendFunc(methodId, json);
						}
					}
				});
			}
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "ntExtendFunc JSONException:" + e.getMessage());
		}
	}

	@Override
	public void ntFlushCustomEvents() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.flushCustomEvents();
				}
				flushCustomEvents();
			}
		});
	}

	/**
	 * 游戏登录成功, gamer通知SDK进行相应业务处理
	 */
	@Override
	public void ntGameLoginSuccess() {
		if (myCtx == null) {
			UniSdkUtils.d(TAG, "call ntGameLoginSuccess, myCtx null");
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logLoginSuccess();

				// If either feature is set, setupAfterLogin is skipped and the login-success step
				// goes through LoginFlowHelper instead.
				if (!hasFeature("UNI_SAUTH_FALLBACK") && !hasFeature("OVERSEA_PROJECT")) {
					setupAfterLogin();
				} else {
					LoginFlowHelper.onGameLoginSuccess();
				}
			}
		});
	}

	/**
	 * 拉取最新的公告
	 */
	@Override
	public void ntGetAnnouncementInfo() {
		// Without a context the request is silently skipped.
		if (myCtx == null) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.getAnnouncementInfo();
				}
				getAnnouncementInfo();
			}
		});
	}

	@Override
	public String ntGetChannelID() {
		return getChannelID();
	}

	@Override
	public List<OrderInfo> ntGetCheckedOrders() {
		// Runs synchronously on the caller's thread because it returns a value. The result is
		// never null; it is empty when no SDK has orders. Null or empty child lists are skipped,
		// and this SDK's own orders come last.
		List<OrderInfo> orders = new ArrayList<>();
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			List<OrderInfo> sdkOrders = sdkInst.getCheckedOrders();
			if (sdkOrders != null && !sdkOrders.isEmpty()) {
				orders.addAll(sdkOrders);
			}
		}
		List<OrderInfo> sdkOrders = getCheckedOrders();
		if (sdkOrders != null && !sdkOrders.isEmpty()) {
			orders.addAll(sdkOrders);
		}
		UniSdkUtils.d(TAG, "ntGetCheckedOrders size:" + orders.size());
		return orders;
	}

	@Override
	public void ntGetNotice(boolean showNotice) {
		final boolean val = showNotice;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.getNotice(val);
				}
				getNotice(val);
			}
		});
	}

	@Override
	public void ntGetUsePushNotification() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUsePushNotification();
			}
		});
	}

	/**
	 * 游客登录过时交给游客SDK绑定, 否则由当前SDK绑定
	 */
	@Override
	public void ntGuestBind() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").guestBind();
				} else {
					guestBind();
				}
			}
		});
	}

	@Override
	public boolean ntHasChannelConnected() {
		return hasChannelConnected();
	}

	@Override
	public boolean ntHasNotification() {
		return hasNotification();
	}

	@Override
	public boolean ntHasPlatform(String platform) {
		// Stops at the first child SDK that reports the platform. This SDK is only asked if none
		// does.
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			if (sdkInst.hasPlatform(platform)) {
				return true;
			}
		}
		return hasPlatform(platform);
	}

	/**
	 * 启动SDK初始化流程。
	 */
	@Override
	public void ntInit(OnFinishInitListener listener) {
		// The start time is taken before the repeat-init check, so every call overwrites it.
		initStartTime = System.currentTimeMillis();//记录初始化开始时间
		UniSdkUtils.onInitStart();
		// 设备信息回调
		ModulesManager.getInst().addModuleCallback("unisdkbase",
				"deviceInfo", new ModulesCallback() {
					@Override
					public void extendFuncCallback(String moduleName, String funcName, final String json) {
						UniSdkUtils.d(TAG, "deviceInfo extendFuncCallback:" + json);
						((Activity) myCtx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								extendFuncCall(json);
							}
						});
					}
				});
		fillDeviceId();

		//提前send Data
		String extendData = getDetectData(60, 0, "");
		uploadDetectData(extendData);

		// Everything above this check runs on every ntInit call, including repeats: the start
		// time, the deviceInfo callback, fillDeviceId and the detect-data upload. Only the steps
		// below run once.
		if (hasInitAlready()) {
			UniSdkUtils.i(TAG, "ntInit already");
			return;
		}
		UniSdkUtils.onFirstInit();

		// Turns off HTTP keep-alive for the whole process, but only on API levels below 8.
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
		saveChannelAndPlatform();
		requestAimInfo();

		//开启SDK开关控制功能
		SDKSwitcher.getInstance().start(new SDKSwitcher.ParseDoneCallback() {
			@Override
			public void onResult(HashMap<String, Boolean> switcherMap) {
				UniSdkUtils.i(TAG,"SDKSwitcher result = "+SDKSwitcher.getInstance().getSDKSwitcherMap().toString());
				JSONObject json = new JSONObject();
				try{
					json.put("methodId", "ntSdkSwitch");
					json.put("result", "0");
					extendFuncCall(json.toString());
				}catch(Exception e){
					UniSdkUtils.i(TAG,"enableFreeFlow Exception:" + e);
				}

				//根据开关判断是否开启设备数据及是否在初始化时上报
				HashMap<String, Boolean> sdkSwitcherMap = SDKSwitcher.getInstance().getSDKSwitcherMap();
				boolean ngDeviceIsOpen = false;
				boolean ngDeviceIsPostInfoInInit = false;
				if(sdkSwitcherMap!=null){
					UniSdkUtils.i(TAG,"switcherMap ="+sdkSwitcherMap.toString());
					if(sdkSwitcherMap.containsKey("ngdevice")) {
						ngDeviceIsOpen = sdkSwitcherMap.get("ngdevice");
					}
					if(sdkSwitcherMap.containsKey("ngdevice_init_post")) {
						ngDeviceIsPostInfoInInit = sdkSwitcherMap.get("ngdevice_init_post");
					}
				}
				UniSdkUtils.i(TAG,"ngDeviceIsOpen="+ngDeviceIsOpen+", ngDeviceIsPostInfoInInit="+ngDeviceIsPostInfoInInit);
				//先设置标记，再初始化设备信息
				if(ngDeviceIsPostInfoInInit){
					DeviceDataCenter.getInstance().setmPostDataInInit(ngDeviceIsPostInfoInInit);
				}
				if(ngDeviceIsOpen) {
					DeviceDataCenter.getInstance().initDeviceInfos(myCtx);
				}

				JSONObject json2 = new JSONObject();
				try{
					json2.put("methodId", "pharosprobe");
					String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
					if(!TextUtils.isEmpty(gameId)) {
						json2.put("project", gameId);
						json2.put("options", 1);
						json2.put("harborudp", "false");
						UniSdkUtils.i(TAG,"SDKPharos params = "+json2.toString());
					}else {
						UniSdkUtils.i(TAG,"SDKPharos gameid is null");
					}
				}catch(JSONException e){
					UniSdkUtils.e(TAG,"SdkBase start SDKPharos JSONException = "+e);
					e.printStackTrace();
				}
			}
		});

		// Both HTTP queues are initialized before initSdkAt, so channel init can enqueue requests.
		// The PAY queue gets no callback.
		HTTPQueue.getInstance("UniSDK").init(myCtx, httpCallback);
		HTTPQueue.getInstance("PAY").init(myCtx, null);//打开一个pay的http queue

		UniSdkUtils.d(TAG, "needCheckChannelRemote()=" + needCmccPayType());
		if (needCmccPayType())
		{
			// A default paytype from DEFAULT_CMCC_PAYTYPE, or "mm_10086", is stored before the
			// query. That gives cmccPaytype a value even before queryCmccPaytype reports back.
			cmccPaytype = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
			queryCmccPaytype();
		}

		// Initialization of the channel SDKs starts at index 0 and receives the caller's listener.
		initSdkAt(0, listener);
		tryValidate(myCtx);
	}

	@Override
	public void ntInviteFriendList(String message, String customUpdate) {
		if (rejectIfGuest("ntInviteFriendList")) {
			return;
		}

		final String message0 = message;
		final String customUpdate0 = customUpdate;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				inviteFriendList(message0, customUpdate0);
			}
		});
	}

	@Override
	public void ntIsDarenUpdated() {
		if (rejectIfGuest("ntIsDarenUpdated")) {
			return;
		}
		// With a null context nothing is posted and the call returns quietly.
		if (myCtx != null) {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isDarenUpdated();
				}
			});
		}
	}

	@Override
	public void ntLogin() {
		UniSdkUtils.d(TAG, "ntLogin");
		// Pending extend calls are flushed on every channel SDK, every login SDK and this one, in
		// that order, before login starts.
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			sdkInst.flushPendingExtendCalls();
		}
		it = loginSdkInstMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			sdkInst.flushPendingExtendCalls();
		}
		flushPendingExtendCalls();

		if (useNewSdkProcedure()){
			// DRPF data is built and dispatched on the calling thread, before the login is posted
			// to the UI thread.
			dispatchDrpf(ActivationInfoBuilder.buildDrpfData(myCtx), "LoginUI");
		}

		final long tid = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
				// The login time is recorded on the UI thread, just before the login call.
				anonymousLoginTime = System.currentTimeMillis();

				// Once a guest has logged in, login, logout and bind all go to the "ngguest"
				// instance instead of this one.
				if (hasGuestLogined()) {// 游客登录过时交给游客SDK
					sdkInstMap.get("ngguest").login();
				} else {
					login();
				}
			}
		});
	}

	@Override
	public void ntLogout() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").logout();
				} else {
					logout();
				}
			}
		});
	}

	@Override
	public void ntMoreGame() {
		// The feature gate runs on the caller's thread. The per-SDK property checks run later on
		// the UI thread.
		if (!hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every child SDK with a nonzero FEATURE_HAS_MOREGAME_BTN is called, then this SDK
				// if its own value is nonzero. Several screens can open.
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					if (0 != sdkInst.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0)) {
						sdkInst.moreGame();
					}
				}
				if (0 != getPropInt("FEATURE_HAS_MOREGAME_BTN", 0)) {
					moreGame();
				}
			}
		});
	}

	@Override
	public void ntOpenExitView() {
		if (!hasFeature("FEATURE_EXIT_VIEW")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exit view priority: this SDK first. Next is the SDK keyed by the IMSI channel,
				// with "mm_10086" also trying "g_10086". Last is the first entry in sdkInstMap
				// that has the property. HashMap order is unspecified, so which one wins is not
				// fixed.
				if (0 != getPropInt("FEATURE_EXIT_VIEW", 0)) {
					openExitView();
				} else {
					String channel = getChannelByImsi();
					SdkBase sdkInst = sdkInstMap.get(channel);
					if ((sdkInst == null) && ("mm_10086".equals(channel))) {
						sdkInst = sdkInstMap.get("g_10086");
					}
					if ((sdkInst != null) && (0 != sdkInst.getPropInt("FEATURE_EXIT_VIEW", 0))) {
						sdkInst.openExitView();
					} else {
						Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
						while (it.hasNext()) {
							Entry<String, SdkBase> e = it.next();
							sdkInst = e.getValue();
							if (0 != sdkInst.getPropInt("FEATURE_EXIT_VIEW", 0)) {
								sdkInst.openExitView();
								break;
							}
						}
					}
				}
			}
		});
	}

	public void ntOpenGmView() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openGmView();
			}
		});
	}

	@Override
	public void ntOpenManager() {
		if (rejectIfGuest("ntOpenManager")) {
			return;
		}
		if (!hasFeature("FEATURE_HAS_MANAGER")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Falls back to the first child SDK with FEATURE_HAS_MANAGER set. Only that one
				// opens, unlike ntMoreGame, which opens every match.
				if (0 != getPropInt("FEATURE_HAS_MANAGER", 0)) {
					openManager();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (0 != sdkInst.getPropInt("FEATURE_HAS_MANAGER", 0)) {
							sdkInst.openManager();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenNearby() {
		if (!hasFeature("FEATURE_HAS_NEARBY")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasFeature("FEATURE_HAS_NEARBY")) {
					openNearby();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (sdkInst.hasFeature("FEATURE_HAS_NEARBY")) {
							sdkInst.openNearby();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenPauseView() {
		if (!hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same first-match fallback as ntOpenManager: only one pause view opens.
				if (0 != getPropInt("FEATURE_HAS_PAUSE_VIEW", 0)) {
					openPauseView();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (0 != sdkInst.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0)) {
							sdkInst.openPauseView();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenWebView(String url) {
		UniSdkUtils.d(TAG, "ntOpenWebView:" + url);
		// Opens directly on the calling thread, without posting to the UI thread.
		WebViewProxy.getInstance().openWebView(myCtx, url);
	}

	@Override
	public void ntPrePay() {
		if (rejectIfGuest("ntPrePay")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prePay();
			}
		});
	}

	@Override
	public void ntPresentQRCodeScanner() {
		if (rejectIfGuest("ntPresentQRCodeScanner")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.presentQRCodeScanner();
				}
				presentQRCodeScanner();
			}
		});
	}

	@Override
	public void ntQueryAvailablesInvitees() {
		if (rejectIfGuest("ntQueryAvailablesInvitees")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryAvailablesInvitees();
			}
		});
	}

	@Override
	public void ntQueryFriendList() {
		if (rejectIfGuest("ntQueryFriendList")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryFriendList();
			}
		});
	}

	@Override
	public void ntQueryFriendListInGame() {
		if (rejectIfGuest("ntQueryFriendListInGame")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryFriendListInGame();
			}
		});
	}

	@Override
	public void ntQueryInventory() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.queryInventory4PromoCodes();
				}
				queryInventory4PromoCodes();
			}
		});
	}

	@Override
	public void ntQueryInviterList() {
		if (rejectIfGuest("ntQueryInviterList")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryInviterList();
			}
		});
	}

	@Override
	public void ntQueryMyAccount() {
		if (rejectIfGuest("ntQueryMyAccount")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryMyAccount();
			}
		});
	}

}
