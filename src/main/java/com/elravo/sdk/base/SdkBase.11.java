package com.elravo.sdk.base;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPCallback;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.NetConnectivity;
import com.elravo.sdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for channel SDKs. createOrder and queryMpayResult post to the pay server through the shared
 * "PAY" HTTP queue, and every instance in sdkInstMap can add request fields.
 */
public abstract class SdkBase
		implements  SurfaceHolder.Callback, GamerInterface
{

	// --------- For UniSDK
	protected Context myCtx = null;

	private PayChannelManager payChannelManager;
	private OnOrderCheckListener orderCheckListener = null;

	// 用户离开SDK的监听器
	private OnLeaveSdkListener leaveSdkListener = null;

	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	
	// 通过sdk服务器创建订单
	private void createOrder(final OrderInfo orderInfo)
	{
		UniSdkUtils.i("UniSDK Base", "createOrder");
		final OrderInfo order= orderInfo;
		String createOrderUrl = getPropStr("UNISDK_CREATEORDER_URL");
		if (TextUtils.isEmpty(createOrderUrl)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
			order.setOrderStatus(3);
			order.setOrderErrReason("create order fail");
			checkOrderDone(order);
			return;
		}
		
		String uid = getPropStr("UIN");
		// A uid of "0" counts as absent, the same as empty.
		if(TextUtils.isEmpty(uid) || "0".equals(uid)){
			uid = getPropStr("GAS3_UID");
		}
		
		String gameUid = getPropStr("USERINFO_UID");
		String serverid = getPropStr("USERINFO_HOSTID");
		String rolename = getPropStr("USERINFO_NAME");
		String rolelevel = getPropStr("USERINFO_GRADE");
		String extInfo = getPropStr("UNISDK_EXT_INFO");
		String aid = getPropInt("USERINFO_AID",-1) + "";
		
		String qrCodeParams = orderInfo.getQrCodeParams();
		// Any key missing from the QR JSON becomes an empty string and replaces the property
		// value. The order's own fields below still take precedence.
		if(orderInfo.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)){
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {
				JSONObject jsonObj = new JSONObject(qrCodeParams);
				uid = jsonObj.optString("UIN");
				gameUid = jsonObj.optString("USERINFO_UID");
				serverid = jsonObj.optString("USERINFO_HOSTID");
				rolename = jsonObj.optString("USERINFO_NAME");
				// Aid is taken from the QR JSON only when it is non-zero. Otherwise the
				// USERINFO_AID property (default -1) stays.
				if(jsonObj.optInt("USERINFO_AID", 0) != 0){
					aid = String.valueOf(jsonObj.optInt("USERINFO_AID", -1));
				}
				rolelevel = jsonObj.optString("USERINFO_GRADE");
				extInfo = jsonObj.optString("UNISDK_EXT_INFO");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
			}
		}
		
		// Values already set on the order win over properties and QR parameters. Empty fields are
		// filled in, so the order keeps the values that were sent.
		if(TextUtils.isEmpty(orderInfo.getUid())){
			orderInfo.setUid(uid);
		}else{
			uid = orderInfo.getUid();
		}
		if(TextUtils.isEmpty(orderInfo.getAid())){
			orderInfo.setAid(aid);
		}else{
			aid = orderInfo.getAid();
		}
		if(TextUtils.isEmpty(orderInfo.getServerId())){
			orderInfo.setServerId(serverid);
		}else{
			serverid = orderInfo.getServerId();
		}
		if(TextUtils.isEmpty(orderInfo.getUserName())){
			orderInfo.setUserName(gameUid);
		}else{
			gameUid = orderInfo.getUserName();
		}
		if(TextUtils.isEmpty(orderInfo.getJfExtInfo())){
			orderInfo.setJfExtInfo(extInfo);
		}else{
			extInfo = orderInfo.getJfExtInfo();
		}
		
		TreeMap<String,Object> jfParams = new TreeMap<String, Object>();
		String payChannel = getPayChannelByPid(orderInfo.getProductId());
		// When ally pay is enabled it replaces the product's pay channel. The order's channel is
		// set to match.
		if(null != payChannelManager && payChannelManager.allyPayEnabled()){
			payChannel = "allysdk";
			orderInfo.setOrderChannel("allysdk");
		}
		UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
		jfParams.put("paychannel", payChannel);
		jfParams.put("uid", uid);
		jfParams.put("loginchannel", getLoginChannel(payChannel));
		jfParams.put("platform", getPlatform());
		jfParams.put("appchannel", getAppChannel());
		jfParams.put("bid", orderInfo.getProductId());
		jfParams.put("count", orderInfo.getCount() + "");
		jfParams.put("aid", aid);
		jfParams.put("ip", UniSdkUtils.a(myCtx));
		jfParams.put("sdkversion", getSDKVersion(payChannel)); // 应使用当前渠道的版本
		jfParams.put("udid", getUdid());
		jfParams.put("roleid", gameUid);
		jfParams.put("deviceid", getPropStr("DEVICE_ID"));
		jfParams.put("serverid", serverid);
		jfParams.put("rolename", rolename);
		jfParams.put("rolelevel", rolelevel);
		jfParams.put("macaddr", UniSdkUtils.getMacAddress(myCtx));
		jfParams.put("devname", UniSdkUtils.getMobileModel());
		jfParams.put("devversion", UniSdkUtils.getMobileVersion());
		jfParams.put("rooted", UniSdkUtils.isDeviceRooted() ? "1" : "0");
		jfParams.put("timestamp", "" + (int)(System.currentTimeMillis() / 1000));

		// 从外发传入的keyValue字符串取值
		String privateParam = orderInfo.getJfExtInfo();
		// JfExtInfo was already filled from extInfo above, so this property is used only when both
		// are empty.
		jfParams.put("privateparam", TextUtils.isEmpty(privateParam)? getPropStr("UNISDK_SERVER_PRIVATEPARAM"): privateParam);
		jfParams.put("extparam", getPropStr("UNISDK_SERVER_EXTPARAM"));
		jfParams.put("ext_info", extInfo);
		
		String appChannel = getAppChannel();
		String platform = getPlatform();
		if(orderInfo.isWebPayment()){
			appChannel = getPropStr("SOURCE_APP_CHANNEL");
			platform = getPropStr("SOURCE_PLATFORM");
		}
		// Null or empty values are sent as empty strings.
		jfParams.put("source_app_channel", TextUtils.isEmpty(appChannel) ? "" : appChannel);
		jfParams.put("source_platform", TextUtils.isEmpty(platform) ? "" : platform);
		if("wo_app".equals(payChannel)) { // 额外字段
			UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
			jfParams.put("feename", orderInfo.getProductName());
			
			String sdkPid = (String)orderInfo.getSdkPids().get(payChannel);
			// Only a comma-separated pid yields serviceid, taken from the first part: "123,456"
			// gives "123".
			if(!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")) {
				String arr[] = sdkPid.split(",");
				jfParams.put("serviceid", arr[0]);
			}
			jfParams.put("channelid", payChannel);
			jfParams.put("appversion", UniSdkUtils.getAppVersionName(myCtx));
			jfParams.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
		}
		else if ("youxiqun_sdk".equals(payChannel)){
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
		}
		else if ("myapp".equals(payChannel)) { // 应用宝渠道
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			jfParams.put("logintype", SdkMgr.getInst().getPropStr("LOGIN_TYPE"));
			jfParams.put("paytoken", SdkMgr.getInst().getPropStr("PAY_TOKEN"));
			jfParams.put("pf", SdkMgr.getInst().getPropStr("PF"));
			jfParams.put("pfkey", SdkMgr.getInst().getPropStr("PFKEY"));
		}
		else if ("yixin".equals(payChannel)) {
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			jfParams.put("channelversion", SdkMgr.getInst().getPropStr("APP_VERSION"));
			UniSdkUtils.i("UniSDK Base", "yixin channelversion=" + SdkMgr.getInst().getPropStr("APP_VERSION"));
		}
		else if ("zqgame".equals(payChannel)) {
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("CPID"));
			// Overrides the rolename put earlier for this channel.
			jfParams.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
		}
		
		// 接口参数定制
		Map<String, String> jfPaylMapMethod = getJfPaylMap(orderInfo);
		// Merge rule: this instance's map comes first, then each sub-instance's map overwrites
		// duplicate keys. The order among sub-instances follows HashMap iteration, which is not
		// defined. If this instance returns null, the first non-null sub-instance map becomes the
		// accumulator and is changed in place.
		for (String key : sdkInstMap.keySet()) {
			Map<String, String> jfPaylMap = sdkInstMap.get(key).getJfPaylMap(orderInfo);
			if (jfPaylMapMethod != null) {
				if (jfPaylMap != null) {
					jfPaylMapMethod.putAll(jfPaylMap);
				}
			} else {
				jfPaylMapMethod = jfPaylMap;
			}
		}
		// Custom entries go in last, so they override any built-in field with the same name.
		if (jfPaylMapMethod != null && !jfPaylMapMethod.isEmpty()) {
			for (String key : jfPaylMapMethod.keySet()) {
				String value = jfPaylMapMethod.get(key);
				jfParams.put(key, value);
			}
		}
		UniSdkUtils.d("UniSDK Base", String.format("/createorder url=%s, bodyPairs=%s", createOrderUrl, jfParams));
		
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = createOrderUrl;
		// Create order is synchronous and never retried. The query request below gets 50 retries.
		item.bSync = true;
		item.leftRetry = 0;
		item.setBody(jfParams);
		item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		item.transParam = "UNISDK_CREATEORDER_URL";
		item.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String transParam) {
				UniSdkUtils.d("UniSDK Base", "/createorder result=" + result);
				// Every path in this callback ends the order through checkOrderDone or
				// processOrder and returns false.
				if (TextUtils.isEmpty(result)) {
					UniSdkUtils.e("UniSDK Base", "/createorder no response");
					orderInfo.setOrderStatus(3);
					orderInfo.setOrderErrReason("create order fail");
					checkOrderDone(orderInfo);
					return false;
				}

				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					int subCode = json.optInt("subcode");
					String errorMsg = json.optString("err");
					String msg = json.optString("msg");
					String popup = json.optString("popup", "None");
					int aas_ff_code = json.optInt("aas_ff_code", -1);
					String aas_ff_rule = json.optString("aas_ff_rule");
					
					// 保存高可用版本信息
					JSONArray jsonArray = json.optJSONArray("aas_version");
					if(jsonArray != null){
						StringBuilder sb = new StringBuilder();
						// Versions are joined with commas: ["a","b"] gives "a,b".
						for (int i = 0; i < jsonArray.length(); i++) {
							if(i == jsonArray.length() - 1){
								sb.append(jsonArray.optString(i));
							}else{
								sb.append(jsonArray.optString(i));
								sb.append(",");
							}
						}
						setPropStr("AAS_VERSION", sb.toString());
					}
					
					// For code 420, "message" replaces "err" when present. A missing popup is
					// forced to "1" so the tip is shown.
					if(420 == code){
						msg = json.optString("message");
						if(!TextUtils.isEmpty(msg)){
							errorMsg = msg;
						}
						if("None".equalsIgnoreCase(popup)){
							popup = "1";
						}
					}
					orderInfo.setJfCode(code);
					orderInfo.setJfSubCode(subCode);
					orderInfo.setJfMessage(errorMsg);
					orderInfo.setJfAasFfCode(aas_ff_code);
					orderInfo.setJfAasFfRule(aas_ff_rule);
					
					// sn is always stored. The other fields are stored only when non-empty, so
					// earlier values are kept.
					if (200 == code) { // 创建订单成功
						
						String orderId = json.optString("sn");
						String orderEtc = json.optString("etc");
						String sdkOrderId = json.optString("sdkOrderId");
						String orderSignature = json.optString("signature");
						orderInfo.setOrderId(orderId);
						if(!TextUtils.isEmpty(orderEtc))
							orderInfo.setOrderEtc(orderEtc);
						if(!TextUtils.isEmpty(sdkOrderId))
							orderInfo.setSdkOrderId(sdkOrderId);
						if(!TextUtils.isEmpty(orderSignature))
							orderInfo.setSignature(orderSignature);
						
						UniSdkUtils.i("UniSDK Base", "/createorder success");
						processOrder(orderInfo);
						return false;
					}
					// Non-200 codes show tips and then fall through to the failure path. A JSON
					// error skips the tips but also fails the order.
					JfGas.createOrderTips((SdkBase) SdkMgr.getInst(), popup, msg, aas_ff_rule);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				UniSdkUtils.e("UniSDK Base", "/createorder fail");
				orderInfo.setOrderStatus(3);
				orderInfo.setOrderErrReason("create order fail");
				checkOrderDone(orderInfo);
				return false;
			}
		};
		HTTPQueue.getInstance("PAY").addItem(item);
	}
	
	/**
	 * The pay channel is ignored here. The login channel always comes from SdkMgr.
	 */
	String getLoginChannel(String payChannel) {
		return SdkMgr.getInst().getChannel();
	}

	/**
	 * Returns silently for a null order, an empty sn or an empty query URL. No callback fires in
	 * these cases.
	 */
	private void queryMpayResult(OrderInfo orderInfo) {
		if (orderInfo == null) {
			return;
		}
		final OrderInfo order= orderInfo;
		String orderId = order.getOrderId();
		UniSdkUtils.i("UniSDK Base", "queryMpayResult, sn=" + orderId);
		if (TextUtils.isEmpty(orderId)) {
			return;
		}

		String queryOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
		if (TextUtils.isEmpty(queryOrderUrl)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_QUERYORDER_URL is empty");
			return;
		}
		String queryOrderKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		String uid;
		String payChannel = SdkMgr.getInst().getPayChannelByPid(order.getProductId());
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		uid = SdkMgr.getInst().getPropStr("UIN");
		if(TextUtils.isEmpty(uid) || "0".equals(uid)){
			uid = getPropStr("GAS3_UID");
		}
		String gameUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		String qrCodeParams = order.getQrCodeParams();
		if(order.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)){
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {
				JSONObject jsonObj = new JSONObject(qrCodeParams);
				uid = jsonObj.optString("UIN");
				gameUid = jsonObj.optString("USERINFO_UID");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
			}
		}
		
		if(TextUtils.isEmpty(order.getUid())){
			order.setUid(uid);
		}else{
			uid = order.getUid();
		}
		if(TextUtils.isEmpty(order.getUserName())){
			order.setUserName(gameUid);
		}else{
			gameUid = order.getUserName();
		}
		
		params.put("uid", uid);
		params.put("loginchannel", getLoginChannel(payChannel));
		params.put("paychannel", payChannel);
		params.put("platform", SdkMgr.getInst().getPlatform());
		params.put("sn", orderId);
		params.put("state", "" + order.getOrderStatus());
		params.put("roleid", gameUid);
		// The same seconds value goes into the body and into the AES record.
		long timestamp = System.currentTimeMillis() / 1000L;
		params.put("timestamp", "" + timestamp);
		if(payChannel.contains("google_play")){
			// For google_play, the receipt is Base64 of the order's etc string.
			params.put("receipt", Base64.encodeToString(order.getOrderEtc().getBytes(),Base64.DEFAULT)); //for google play
			params.put("sign", order.getSignature());
		}
		
		Map<String, String> jfPaylMapMethod = getJfQueryOrderlMap(order);
		for (String key : sdkInstMap.keySet()) {
			Map<String, String> jfPaylMap = sdkInstMap.get(key).getJfQueryOrderlMap(order);
			if (jfPaylMapMethod != null) {
				if (jfPaylMap != null) {
					jfPaylMapMethod.putAll(jfPaylMap);
				}
			} else {
				jfPaylMapMethod = jfPaylMap;
			}
		}
		if (jfPaylMapMethod != null && !jfPaylMapMethod.isEmpty()) {
			for (String key : jfPaylMapMethod.keySet()) {
				String value = jfPaylMapMethod.get(key);
				params.put(key, value);
			}
		}

		int serverMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE",0);
		// Server mode 1 needs the server key. Without it the query is never sent.
		if(1 == serverMode){
			if( TextUtils.isEmpty(queryOrderKey)){
				UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}
			params.put("sdkmode", "" + serverMode);
			// A fresh AES key is made for every query. It is sent as sdkkey and also kept in the
			// RSA-encrypted record, so both sides hold the same key.
			String aesKey = Crypto.genAESKey(); 
			params.put("sdkkey", aesKey);
			
			// Record key is role id and order id joined by a comma, for example "r1,SN9". It is
			// used both as a map key and as a preference name.
			String key = gameUid + "," + orderId;
			SharedPreferences pref = getSharedPrefUniSDKServer();
			// Stored as Base64 of JSON. If decoding or parsing fails, the record starts again from
			// an empty map.
			String ordersCreated = pref.getString("OrdersCreated_" + gameUid, "");
			Map<String,Object> map;
			map = new TreeMap<String, Object>();
			try {
				map = StrUtil.jsonToMapSet(new String(Base64.decode(ordersCreated, 0), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put(key, "");
			JSONObject json2 = StrUtil.mapToJson(map);
			ordersCreated = json2.toString();
			UniSdkUtils.d("UniSDK Base", "orders_created=" + ordersCreated);
			String base64 = Base64.encodeToString(ordersCreated.getBytes(), 0);
			
			// The previous encrypted blob is nested under "encrypted", so each query wraps all
			// earlier ciphertext together with the new key.
			String ordersEncrypted = pref.getString("OrdersEncrypted_" + gameUid, "");
			Map<String,Object> map2 = new TreeMap<String, Object>();
			if(!TextUtils.isEmpty(ordersEncrypted))
				map2.put("encrypted", ordersEncrypted);
			map2.put(key, aesKey);
			
			JSONObject json = StrUtil.mapToJson(map2);
			String orders_encrypted = json.toString();
			String rsa; 
			try {
				rsa = Crypto.rsaEncrypt(orders_encrypted, queryOrderKey);
			} catch (Exception e) {
				UniSdkUtils.e("UniSDK Base", "queryMpayResult rsaEncrypt error:" + e);
				e.printStackTrace();
				return;
			}
			
			TreeMap<String,Object> mapToB64 = new TreeMap<String, Object>();
			mapToB64.put("roleid", gameUid);
			mapToB64.put("sn", orderId);
			mapToB64.put("timestamp", timestamp);
			json2 = StrUtil.mapToJson(mapToB64);
			String orders = json2.toString();
			String orders_aes;
			try {
				orders_aes = Base64.encodeToString(Crypto.aesEncrypt(orders.getBytes("UTF-8"), aesKey), 0);
			} catch (Exception e) {
				e.printStackTrace();
				UniSdkUtils.e("UniSDK Base", "queryMpayResult, aesEncrypt error:" + e);
				return;
			}
			
			// Preferences are written only after both encryptions succeed. Any failure above
			// returns before this commit and before the request is queued.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("OrdersCreated_" + gameUid, base64);
			editor.putString("OrdersEncrypted_" + gameUid, rsa);
			editor.putString(key, orders_aes);
			editor.commit();
		}

		// 日志中不输出会话密钥
		TreeMap<String, Object> logParams = new TreeMap<String, Object>(params);
		logParams.remove("sdkkey");
		UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", queryOrderUrl, logParams));
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = queryOrderUrl;
		item.bSync = true;
		item.leftRetry = 50;
		item.setBody(params);
		item.keyRSA = queryOrderKey;
		item.transParam = "UNISDK_QUERYORDER_URL";
		item.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String transParam) {
				UniSdkUtils.i("UniSDK Base",  String.format("processResult result=%s, transParam=%s", result, transParam));
				
				if (TextUtils.isEmpty(result)) {
					return true;
				}

				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					if (200 == code) {
						UniSdkUtils.i("UniSDK Base",  "/queryorder success");
						// The mode is read again when the response arrives, not reused from the
						// request.
						int serverMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE",0);
						if(1 == serverMode){ // 服务器到服务器模式才验证订单
							SdkMgr.getInst().ntVerifyOrder();
						}
						ntConsume(order);
						return false;
					} else {
						UniSdkUtils.e("UniSDK Base",  "/queryorder failed\uff0ccode=" + code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		// Resends pending items before adding this one.
		HTTPQueue.getInstance("PAY").checkResend();
		HTTPQueue.getInstance("PAY").addItem(item);
	}
	
	/**
	 * An empty value is treated like a missing one and gives defaultValue.
	 */
	@Override
	public String getPropStr(String key, String defaultValue) {
		String propStr = getPropStr(key);
		if(TextUtils.isEmpty(propStr))
			return defaultValue;
		return propStr;
	}
	
	// 日志系统相关取值
	private String getSdcLogValue(final String confKey)
	{
		if ("SDC_LOG_DEVICE_WIDTH".equals(confKey)) {
			return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[0]);
		} else if ("SDC_LOG_DEVICE_HEIGHT".equals(confKey)) {
			return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[1]);
		} else if ("SDC_LOG_OS_NAME".equals(confKey)) {
			return "android";
		} else if ("SDC_LOG_OS_VER".equals(confKey)) {
			return UniSdkUtils.getMobileVersion();
		} else if ("SDC_LOG_MAC_ADDR".equals(confKey)) {
			return UniSdkUtils.getMacAddress(myCtx);
		} else if ("SDC_LOG_DEVICE_MODEL".equals(confKey)) {
			return UniSdkUtils.getMobileModel2();
		} else if ("SDC_LOG_UDID".equals(confKey)) {
			return getUdid();
		} else if ("SDC_LOG_APP_CHANNEL".equals(confKey)) {
			return getAppChannel();
		} else if ("SDC_LOG_APP_NETWORK".equals(confKey)) {
			return NetConnectivity.getNetworkType(myCtx);
		} else if ("SDC_LOG_APP_ISP".equals(confKey)) {
			return UniSdkUtils.getMobileIMSI(myCtx);
		} else if ("SDC_LOG_APP_VER".equals(confKey)) {
			return UniSdkUtils.getAppVersionName(myCtx);
		} else {
			return "";
		}
	}
	
}
