package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.ExtendFunc;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.NetUtil;
import com.elravo.sdk.base.utils.WgetDoneCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base shared by the SDK implementations. It holds the game's listeners and property
 * tables, and routes each callback to either the UI thread or the GL thread according to a
 * per-category caller-thread property.
 */
public abstract class SdkBase implements GamerInterface, SurfaceHolder.Callback {
	// =================================================================================================================
	// ===== 通用属性
	// =================================================================================================================
	private String cmccPaytype;
	protected Context myCtx = null;
	private OnLoginDoneListener loginListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnLogoutDoneListener logoutListener = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private OnReceiveMsgListener receiveMsgListener = null;
	private OnExitListener exitListener = null;
	private QueryFriendListener queryFriendListener = null;
	private QueryRankListener queryRankListener = null;
	private OnQuestListener questListener = null;
	private OnShareListener shareListener = null;
	private OnPushListener pushListener = null;
	private OnQuerySkuDetailsListener querySkuDetailsListener = null;
	private OnControllerListener controllerListener = null;
	private OnVerifyListener verifyListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	/**
	 * Set back to 0 by resetFields.
	 */
	protected long uiThreadId = 0;
	// OpenGL 环境相关数据
	private GLSurfaceView glSurfaceView = null;
	/**
	 * Holds runnables posted before the GL thread is enabled.
	 */
	private BlockingQueue<Runnable> glEventQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glThreadEnabled = false;
	private Map<String, String> propMap = new HashMap<String, String>();

	// 子类实例映射
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	// 协议合并回调
	private OnProtocolFinishListener protocolFinishListener = null;
	private Hashtable<String, String> propTable = new Hashtable<String, String>();
	protected boolean hasInit = false;
	private Hashtable<String, String> extraPropTable = new Hashtable<String, String>();

	// =================================================================================================================
	// ===== onXXXXResult 封装调用SDK回调函数
	// =================================================================================================================

	public void onQuestCompleted(final String questId) {
		if (questListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQuestListener not set");
			return;
		}

		// Only the value 2 routes to the GL thread. The default 1, or any other value, posts to
		// the UI thread, which needs myCtx to be a non-null Activity.
		if (getPropInt("QUEST_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(
							"UniSDK Base",
							"onQuestCompleted, current thread="
									+ Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(
							"UniSDK Base",
							"onQuestCompleted, current thread="
									+ Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		}
	};

	public void onReceivedNotificationDone() {
		UniSdkUtils.d("UniSDK Base", "onReceivedNotificationDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.d("UniSDK Base", "receiveMsgListener null");
			return;
		}
		// The thread choice follows CONTINUE_CALLER_THREAD, not a key of its own.
		if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					receiveMsgListener.onReceivedNotification();
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiveMsgListener.onReceivedNotification();
				}
			});
		}
	}

	// =================================================================================================================
	// ===== 游戏手柄的回调函数
	// =================================================================================================================

	public void onRightStick(final float x, final float y, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onRightStick, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onRightStick, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		}
	}

	public void onStateEvent(final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onStateEvent, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onStateEvent, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		}
	}

	// =================================================================================================================
	// ===== 退出界面的回调
	// =================================================================================================================

	public void openExitViewFailed() {
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if (getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					exitListener.onOpenExitViewFailed();
				}
			});
		} else {
			// This branch calls the listener directly on the caller's thread. It does not post to
			// the UI thread, unlike the quest and friend callbacks.
			exitListener.onOpenExitViewFailed();
		}
	}

	// =================================================================================================================
	// ===== 协议合并回调
	// =================================================================================================================

	public void protocolFinish(final int code) {
		if (protocolFinishListener != null) {
			if (getPropInt("PROTOCOL_FINISH_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						UniSdkUtils.i("UniSDK Base",
								"runOnGLThread, protocolFinish: code=" + code
										+ ", current thread="
										+ Thread.currentThread().getId());
						protocolFinishListener.onProtocolFinish(code);
					}
				});
			} else {
				UniSdkUtils.i("UniSDK Base",
						"runOnUIThread, protocolFinish: code=" + code
								+ ", current thread="
								+ Thread.currentThread().getId());
				protocolFinishListener.onProtocolFinish(code);
			}

		} else {
			UniSdkUtils.e("UniSDK Base", "OnProtocolFinishListener not set");
		}
	}

	// =================================================================================================================
	// ===== 查找好友或排行榜相关的回调函数
	// =================================================================================================================

	public void queryAvailablesInviteesFinished(final List<AccountInfo> result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}
		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryAvailablesInviteesFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener
							.onQueryAvailablesInviteesFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryAvailablesInviteesFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener
							.onQueryAvailablesInviteesFinished(result);
				}
			});
		}
	}

	public void queryCmccPaytype() {
		// This runs on a new thread so the preference read and the network request stay off the
		// caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String gameId = getPropStr("JF_GAMEID");
				final String gameVersion = getPropStr("GAME_VERSION");
				final String channelTag = getPropStr("DERIVE_CHANNEL");
				String cmccPaytypeUrl = getPropStr("CMCC_PAYTYPE_URL");
				// Mode 0 is MODE_PRIVATE.
				final SharedPreferences prefs = SdkBase.this.myCtx.getSharedPreferences("UNISDK", 0);
				// With no URL configured, the value comes from the cached preference. The current
				// field value is the default when nothing is cached.
				if (TextUtils.isEmpty(cmccPaytypeUrl)) {
					UniSdkUtils.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
					cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
					return;
				}
				// Values are inserted as they are. For example, base "X" with game id "g1",
				// version "1.0" and channel "c" gives "X?gameTag=g1&gameVersion=1.0&channelTag=c".
				String url = String.format(cmccPaytypeUrl + "?gameTag=%s&gameVersion=%s&channelTag=%s", gameId, gameVersion, channelTag);
				UniSdkUtils.d("UniSDK Base", url);
				NetUtil.wget(url, new WgetDoneCallback() {
					@Override
					public void ProcessResult(String text) {
						try {
							if (!TextUtils.isEmpty(text)) {
								JSONObject obj = new JSONObject(text);
								// Only code "S_OK" updates and caches the value. Any other code,
								// or an empty response, falls back to the cached preference.
								if ("S_OK".equals(obj.getString("code"))) {
									cmccPaytype = obj.getString("data");
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("CMCC_PAYTYPE", cmccPaytype);
									editor.commit();
								} else
									cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
							} else
								cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
							UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
						} catch (JSONException e) {
							e.printStackTrace();
							UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
						}
					}
				});
			}
		}).start();
	}

	public void queryFriendListFinished(final List<AccountInfo> result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryFriendListFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryFriendListFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(result);
				}
			});
		}
	}

	public void queryFriendListInGameFinished(final List<AccountInfo> result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base",
									"onQueryFriendListInGameFinished, current thread="
											+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base",
									"onQueryFriendListInGameFinished, current thread="
											+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(result);
				}
			});
		}
	}

	public void queryMyAccountFinished(final AccountInfo result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryMyAccountFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryMyAccountFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(result);
				}
			});
		}
	}

	public void queryRankFinished(final List<AccountInfo> result) {
		if (queryRankListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"queryRankFinished, current thread="
									+ Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"queryRankFinished, current thread="
									+ Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(result);
				}
			});
		}
	}

	protected void querySkuDetailsDone(final List<SkuDetailsInfo> result) {
		if (querySkuDetailsListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQuerySkuDetailsListener not set");
			return;
		}

		if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					querySkuDetailsListener.querySkuDetailsFinished(result);
				}
			});
		} else {
			querySkuDetailsListener.querySkuDetailsFinished(result);
		}
	}

	// =================================================================================================================
	// ===== 扩展函数相关
	// =================================================================================================================
	public void registerExtendFuncMethod(String funcName) {
		// Registers this instance under funcName with ExtendFunc.
		ExtendFunc.register(funcName, this);
	}

	// 游戏层可调用，重置一些SDK通用数据
	public void resetCommonProp() {
		// Clears login state and AI-detect data. It then sends a client log with step
		// "resetCommonProp" and no order.
		setPropInt("LOGIN_STAT", 0);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);

		setFeature("REQUIRE_AI_DETECT", false);
		setPropStr("AI_GLDT_TOKEN", null);
		setPropStr("AI_GLDT_TIMESTAMP", null);
		setPropStr("AI_GLDT_ALL", null);
		setPropStr("PROTOCOL_IN_LOGIN_SRC", null);

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "resetCommonProp");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}
		saveClientLog(null, extraJson.toString());
	}

	/**
	 * Returns the instance to its uninitialised state: no context, no listeners, GL routing off,
	 * and all property tables and child instances emptied.
	 */
	protected void resetFields() {
		hasInit = false;
		glThreadEnabled = false;
		uiThreadId = 0;
		myCtx = null;
		loginListener = null;
		orderListener = null;
		logoutListener = null;
		leaveSdkListener = null;
		continueListener = null;
		exitListener = null;
		controllerListener = null;
		queryFriendListener = null;
		querySkuDetailsListener = null;
		shareListener = null;
		pushListener = null;
		queryRankListener = null;
		questListener = null;
		verifyListener = null;
		extendFuncListener = null;
		glSurfaceView = null;
		if (glEventQueue != null) {
			glEventQueue.clear();
		}
		if (propTable != null) {
			propTable.clear();
		}
		if(extraPropTable != null){
			extraPropTable.clear();
		}
		if (propMap != null) {
			propMap.clear();
		}
		if (sdkInstMap != null) {
			// 递归调用
			for (String projectId : sdkInstMap.keySet()) {
				SdkBase sdkInst = sdkInstMap.get(projectId);
				sdkInst.resetFields();
			}
			sdkInstMap.clear();
		}
	}

	protected void runOnGLThread(Runnable runnable) {
		// Until the GL thread is enabled, runnables wait in glEventQueue instead of reaching the
		// surface view. resetFields clears that queue, so anything still pending there is dropped.
		if (glThreadEnabled) {
			glSurfaceView.queueEvent(runnable);
		} else {
			// 尚未启动 GL 环境,将事件进入队列
			glEventQueue.add(runnable);
		}
	}

	/**
	 * 保存日志至服务器
	 * @note 参数orderInfo is null可以用来打印账户相关
	 */
	public void saveClientLog(OrderInfo orderInfo, String extraInfo) {
		// A status of 0 turns client logging off entirely. It is on unless the property is set.
		if (SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) == 0) {
			return;
		}
		// URL precedence runs from lowest to highest: the built-in default applies only when EB is
		// 1, JF_CLIENT_LOG_URL replaces it, and JF_OVERSEA_CLIENT_LOG_URL replaces both. If none
		// is set, no log is sent.
		String clientLogUrl = (SdkMgr.getInst().getPropInt("EB", -1)==1)?"https://log.example/client/sdk/clientlog":"";
		if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
			clientLogUrl = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
		}
		if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
			clientLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
		}
		if (TextUtils.isEmpty(clientLogUrl)) {
			UniSdkUtils.i("UniSDK Base", "null or empty clientLogUrl");
			return;
		}

		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(extraInfo)) {
			try {
				// If extraInfo does not parse, logging continues with an empty object instead of
				// aborting.
				json = new JSONObject(extraInfo);
			} catch (JSONException e) {
				UniSdkUtils.e("UniSDK Base", "new JSONObject exception:" + e.getMessage());
			}
		}
		try {
			// The caller's extraInfo keys with these names are replaced by the current properties.
			json.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID")); // 游戏标识
			json.put("uid",SdkMgr.getInst().getPropStr("UIN"));
			json.put("aid",SdkMgr.getInst().getPropStr("USERINFO_AID"));
			json.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
			json.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
			json.put("transid", UniSdkUtils.getTransid(myCtx));
			if (orderInfo != null) {	// 订单信息
				json.put("goodsid", orderInfo.getProductId()); // 商品代码
				json.put("goodsname", orderInfo.getProductName()); // 商品名称
				json.put("sn", orderInfo.getOrderId());// 游戏订单号
				json.put("orderid", orderInfo.getOrderId()); // 游戏订单号
				json.put("consumesn", orderInfo.getSdkOrderId());// 渠道订单号
				// The amount is price times count converted to a string (price 6 and count 3 give
				// 18). paymoney repeats the same value.
				json.put("ordermoney", ""+(orderInfo.getProductCurrentPrice()*orderInfo.getCount())); // 订单金额
				json.put("currency", orderInfo.getOrderCurrency());// 订单币种
				json.put("paymoney", ""+(orderInfo.getProductCurrentPrice()*orderInfo.getCount())); // 实付款
				json.put("paycurrency", orderInfo.getOrderCurrency());// 支付币种
				json.put("orderchannel", orderInfo.getOrderChannel()); // 支付渠道
				json.put("orderEtc", orderInfo.getOrderEtc());//订单附加信息
				json.put("signature", orderInfo.getSignature());//订单签名信息
				json.put("webpayment", orderInfo.isWebPayment()); // 是否 WEB 支付
				json.put("orderstatus", orderInfo.getOrderStatus());//订单状态
				json.putOpt("reason", orderInfo.getOrderErrReason());//失败原因

				// Non-empty values from the order replace the account-wide uid, aid, roleid and
				// hostid set above.
				if (!TextUtils.isEmpty(orderInfo.getUid())) {
					json.put("uid", orderInfo.getUid());
				}
				if (!TextUtils.isEmpty(orderInfo.getAid())) {
					json.put("aid", orderInfo.getAid());
				}
				if (!TextUtils.isEmpty(orderInfo.getUserName())) {
					json.put("roleid", orderInfo.getUserName());
				}
				if (!TextUtils.isEmpty(orderInfo.getServerId())) {
					json.put("hostid", orderInfo.getServerId());
				}

				try {
					if(orderInfo.isCartOrder()) {
						json.putOpt("goodscart", new JSONArray(orderInfo.getExtendJson()));
					} else {
						JSONObject tmp = new JSONObject(orderInfo.getExtendJson());
						Iterator<String> keys = tmp.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Extend keys never overwrite fields already set, such as uid or
							// orderid. The channel and version fields put afterwards do overwrite
							// matching extend keys.
							if(!json.has(key)) {
								json.putOpt(key, tmp.get(key));
							}
						}
					}
				} catch (Exception ex) {
					// 可以忽略错误
				}
			}

			json.put("channel", getChannel()); // 渠道标识
			json.put("version", getSDKVersion()); // 渠道版本
			json.put("uni_version", getUniSDKVersion());	// 联运SDK版本号
			json.put("base_version", SdkMgr.getBaseVersion());	// base版本号
			json.put("UDID", SdkMgr.getInst().getUdid());	// udid
			json.putOpt("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx)); // unisdk_deviceid
			// The timestamp uses the device's default time zone. logtime and timestamp come from
			// two separate Date calls, so they can differ across a second boundary.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			json.put("logtime", simpleDateFormat.format(new Date()));// 上报结果日志时间
			json.put("timestamp", simpleDateFormat.format(new Date()));// 上报结果时间
			// A res_code supplied in extraInfo is kept; 200 is only the default.
			if (!json.has("res_code")) {
				json.put("res_code", 200);//SDK上报结果
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.e("UniSDK Base", "saveClientLog fail, JSONException:" + e.getMessage());
			return;
		}

		UniSdkUtils.d("UniSDK Base", String.format("/saveClientLog url=%s, bodyPairs=%s", clientLogUrl, json.toString()));
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = clientLogUrl;
		item.bSync = Boolean.TRUE;
		// The item is queued once with no retry, so a failed send loses this log entry.
		item.leftRetry = 0; // 不重试
		item.setBody(json.toString());
		item.transParam = "JF_CLIENT_LOG_URL";

		String JF_CLIENT_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
		if (!TextUtils.isEmpty(JF_CLIENT_KEY)) {
			Map<String, String> jsonHeader = new HashMap<String, String>();
			try {
				// The signature is an HMAC-SHA256 of the exact body string set above, so json must
				// not change between setBody and this call or the header stops matching the body.
				// If signing throws, an empty header map is still attached and the item is queued
				// unsigned.
				String signature = Crypto.hmacSHA256Signature(JF_CLIENT_KEY, json.toString());
				jsonHeader.put("Gas3-Clientlog-Signature", signature);
			} catch (Exception e) {
				UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
			}
			item.setHeaders(jsonHeader);
		} else {
			UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
		}

		HTTPQueue.getInstance("UniSDK").addItem(item);
	}
}
