package com.elravo.sdk.base;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.deeplink.DeepLinkConfig;
import com.elravo.sdk.base.utils.CpsChannelReader;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for one channel SDK: loads properties from the common and per-channel asset files into
 * propTable and posts device info. propTable is a Hashtable, so null keys and values are rejected.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    protected Context myCtx = null;
    private OnControllerListener controllerListener = null;
    /**
     * Keyed by channel name, for example "mm_10086" or "g_10086", which needCmccPayType looks up.
     */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    //property
    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    private void saveChannelAndPlatform() {
        String sac = getAppChannel();
        String sp = getPlatform();
        UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
        setPropStr("SOURCE_APP_CHANNEL", sac);
        setPropStr("PRI_SAC", sac);
        setPropStr("SOURCE_PLATFORM", sp);
        setPropStr("PRI_SP", sp);
    }


    private boolean needCmccPayType() {
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)="
                + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
        // 移动卡且mm与g渠道都存在时需要请求计费方式，9game渠道总是需要
        Boolean contain_mm = sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086");
        // A channel counts as present if it is registered in sdkInstMap or is this instance's own
        // channel; getChannel() must not return null here.
        Boolean contain_g = sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086");
        // Either branch alone returns true. Example: channel "mm_10086", sdkInstMap holding
        // "g_10086", REQUEST_CMCC_PAYTYPE enabled and an IMSI giving "CCTYPE_CMCC" yields true;
        // channel "9game" yields true whatever the rest is.
        return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
                && getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_mm
                && contain_g)
                || (getChannel().equals("9game"));
    }

    /**
     * 上报设备信息
     */
    private void postDeviceInfo() {
        // If a put throws, the JSONException is only logged and the fields added before it are
        // still posted below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("project", "unisdk");
            jsonObject.put("source", "unisdk");
            jsonObject.put("type", "device_info");
            jsonObject.put("device_model", UniSdkUtils.getMobileModel());
            jsonObject.put("udid", SdkMgr.getInst().getUdid());
            jsonObject.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
            jsonObject.put("idfa", UniSdkUtils.getMobileIMSI(myCtx));

            jsonObject.put("game_project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            jsonObject.put("os_name", "android");
            jsonObject.put("neid", SdkMgr.getInst().getPropStr("neid"));
            jsonObject.put("app_channel", SdkMgr.getInst().getAppChannel());
            jsonObject.put("sdk_ver", getSDKVersion(this.getChannel()));
            jsonObject.put("common_sdk_ver", SdkMgr.getBaseVersion());

            // putOpt skips the key when the value is null, so unisdk_deviceid is left out rather
            // than sent as null; the IDs below are also left out when empty.
            jsonObject.putOpt("unisdk_deviceid", SdkMgr.getInst().getPropStr("UNISDK_DEVICE_ID"));

            String oaid = UniSdkUtils.getOAID(myCtx);
            if (!TextUtils.isEmpty(oaid)) {
                jsonObject.putOpt("oaid", oaid);
            }
            String msaOaid = SdkMgr.getInst().getPropStr("MSA_OAID");
            if (!TextUtils.isEmpty(msaOaid)) {
                jsonObject.putOpt("msa_oaid", msaOaid);
            }
            String vaid = SdkMgr.getInst().getPropStr("VAID");
            if (!TextUtils.isEmpty(vaid)) {
                jsonObject.putOpt("vaid", vaid);
            }
            String aaid = SdkMgr.getInst().getPropStr("AAID");
            if (!TextUtils.isEmpty(aaid)) {
                jsonObject.putOpt("aaid", aaid);
            }
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Base", "device_info parse error");
            e.printStackTrace();
        }

        // A configured SDC_DEVICE_INFO_URL is used as is; otherwise the built-in URL is used only
        // when EB is 1 (an unset EB reads as -1), and for any other value nothing is posted.
        String url = SdkMgr.getInst().getPropStr("SDC_DEVICE_INFO_URL");
        if (TextUtils.isEmpty(url)) {
            if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
                url = "https://device-info.example";
            } else {
                url = "";
            }
        }
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.i("UniSDK Base", "null or empty url, postDevInfo2SDC will not go on");
            return;
        }


        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.setBody(jsonObject.toString());
        item.transParam = "SDC";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    // 默认加载ntunisdk_common_data
    private void loadCommonConfig() {
        String SDK_CHANNEL_NAME = "ntunisdk_common_data";
        InputStream ins = null;
        String info = null;
        try {
            ins = myCtx.getAssets().open(SDK_CHANNEL_NAME, AssetManager.ACCESS_BUFFER);
            if (ins == null) {
                UniSdkUtils.d("UniSDK Base", SDK_CHANNEL_NAME + " null");
                return;
            }

            // The buffer is sized by available() and filled by a single read(). An empty asset
            // returns here before any property is set.
            int length = ins.available();
            if (length == 0) return;

            byte[] buffer = new byte[length];
            ins.read(buffer);
            info = new String(buffer, "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", SDK_CHANNEL_NAME + " config not found");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        String msg = null;
        // info is still null here when the asset could not be opened or read, and nothing is
        // loaded.
        if (info == null) {
            msg = SDK_CHANNEL_NAME + " is null";
            UniSdkUtils.d("UniSDK Base", msg);
            return;
        } else {
            // 配置内含密钥，只记录长度
            UniSdkUtils.d("UniSDK Base", SDK_CHANNEL_NAME + " length = " + info.length());
        }
        // 此处仅对字符是否包含中文符号进行处理。
        if (info.contains("：") || info.contains("“") || info.contains("”")) {
            // Full-width colons and curly quotes are only logged as an error and parsing still
            // goes ahead; if the text then fails to parse, the catch below runs and none of the
            // keys are set.
            msg = SDK_CHANNEL_NAME + "包含中文特殊字符";
            UniSdkUtils.e("UniSDK Base", msg);
        }
        JSONTokener jsonParser = new JSONTokener(info);
        try {
            // The top-level value of the file must be a JSON object.
            JSONObject data = (JSONObject) jsonParser.nextValue();

            // APP_CHANNEL is filled only while still empty, and the channel read from the package
            // by CpsChannelReader takes precedence over the value in the data file.
            if (TextUtils.isEmpty(getAppChannel())) {
                String temp = CpsChannelReader.getAppchannel(myCtx);
                if (!TextUtils.isEmpty(temp)) {
                    // apk包有getAppchannel，如果有值直接放入
                    propTable.put("APP_CHANNEL", temp);
                } else {
                    // 通用data文件
                    doConfigVal(data, "APP_CHANNEL", false);
                }
            }
            // The same keys are read again from the channel file in loadChannelConfig.
            doConfigVal(data, "JF_GAMEID");
            doConfigVal(data, "XM_GAMEID");
            doConfigVal(data, "YY_GAMEID");
            doConfigVal(data, "DEBUG_MODE");
            doConfigVal(data, "DEBUG_LOG");
            doConfigVal(data, "UNISDK_LOG_STATUS");
            doConfigVal(data, "JF_LOG_KEY");
            doConfigVal(data, "JF_OPEN_LOG_URL");
            doConfigVal(data, "JF_PAY_LOG_URL");
            doConfigVal(data, "JF_CLIENT_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_OPEN_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_PAY_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_CLIENT_LOG_URL");
            doConfigVal(data, "UNISDK_JF_GAS3");
            doConfigVal(data, "UNISDK_JF_GAS3_WEB");
            doConfigVal(data, "UNISDK_JF_GAS3_URL");

            doConfigVal(data, "SDK_WHO_REQ_URL");
            doConfigVal(data, "SDK_DETECT_URL");
            doConfigVal(data, "SDK_DUMP_URL");
            doConfigVal(data, "SDK_UNI_UPDATE_URL");
            doConfigVal(data, "SDK_ECHOES_URL");
            doConfigVal(data, "UNISDK_DRPF_URL");

            //日志设备信息
            doConfigVal(data, "SDC_DEVICE_INFO_URL");

            //sdk开关独立环境
            doConfigVal(data, "SDK_SWITCHER_URL_PROJECT");
            //sdk开关
            doConfigVal(data, "SDK_SWITCHER_URL");
            doConfigVal(data, "NOAH_APPID");


        } catch (JSONException e) {
            msg = SDK_CHANNEL_NAME + " config parse to json error";
            UniSdkUtils.i("UniSDK Base", msg);
        }
    }

    /**
     * 加载渠道配置文件（渠道名_data）
     */
    private void loadChannelConfig() {
        String SDK_CHANNEL_NAME;
        // The asset name is the channel name plus "_data"; for example, channel "9game" opens
        // "9game_data".
        String fileName = getChannel() + "_data";
        InputStream ins = null;
        String info = null;
        try {
            ins = myCtx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            if (ins == null) {
                UniSdkUtils.d("UniSDK Base", fileName + " open fail");
                return;
            }

            int length = ins.available();
            if (length == 0) {
                UniSdkUtils.w("UniSDK Base", fileName + " is empty");
                return;
            }
            byte[] buffer = new byte[length];
            ins.read(buffer);
            info = new String(buffer, "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", fileName + " read exception");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        // Covers both an unreadable file (info null) and empty content.
        if (TextUtils.isEmpty(info)) {
            UniSdkUtils.d("UniSDK Base", fileName + " is empty");
            return;
        }
        // 处理Base64编码的xxx_data文件
        try {
            //支持base64方式编码的文件读取；
            if (StrUtil.isBase64(info)) {
                // Text that StrUtil.isBase64 accepts is replaced by its decoded form; if decoding
                // throws, the raw text is parsed unchanged.
                info = new String(Base64.decode(info, Base64.DEFAULT), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDK_CHANNEL_NAME = fileName;
        String msg = null;
        // 此处仅对字符是否包含中文符号进行处理。
        if (info.contains("：") || info.contains("“") || info.contains("”")) {
            msg = SDK_CHANNEL_NAME + "包含中文特殊字符";
            UniSdkUtils.e("UniSDK Base", msg);
        }
        JSONTokener jsonParser = new JSONTokener(info);
        try {
            JSONObject data = (JSONObject) jsonParser.nextValue();

            // The server key is read and handed to StrUtil.setKey before any other entry of this
            // file, so StrUtil already holds it while the rest are loaded; keep this pair at the
            // top.
            doConfigVal(data, "UNISDK_SERVER_KEY", false);
            StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
            doConfigVal(data, "GAMEID", false);
            doConfigVal(data, "APP_KEY");
            doConfigVal(data, "APP_SECRET");
            doConfigVal(data, "APPID");
            doConfigVal(data, "APP_NAME", false);
            doConfigVal(data, "APP_LOCATION");
            doConfigVal(data, "APP_VERSION", false);
            doConfigVal(data, "SCR_ORIENTATION", false);
            doConfigVal(data, "CPID");
            doConfigVal(data, "CP_KEY");
            doConfigVal(data, "SERVER_ID");
            doConfigVal(data, "PAY_CB_URL", false);
            doConfigVal(data, "RSA_PRIVATE");
            doConfigVal(data, "RSA_PUBLIC");
            doConfigVal(data, "SDK_UPDATE_CHECK_STRICT");
            doConfigVal(data, "BUOY_PRIVATEKEY");
            doConfigVal(data, "USER_ID");
            doConfigVal(data, "PACKET_ID");
            doConfigVal(data, "EXCHANGE_RATE");
            doConfigVal(data, "EXCHANGE_UNIT");
            doConfigVal(data, "CHANNEL_ID");
            doConfigVal(data, "SPLASH");
            doConfigVal(data, "SPLASH_TIME");
            doConfigVal(data, "SPLASH_COLOR");
            doConfigVal(data, "SPLASH_SECOND");
            doConfigVal(data, "DEBUG_MODE");
            doConfigVal(data, "DEBUG_LOG");
            // Same rule as in loadCommonConfig: an APP_CHANNEL already set is kept, and otherwise
            // a channel from CpsChannelReader wins over the file.
            if (TextUtils.isEmpty(getAppChannel())) {
                String temp = CpsChannelReader.getAppchannel(myCtx);
                if (!TextUtils.isEmpty(temp)) {
                    // apk包有getAppchannel，如果有值直接放入
                    propTable.put("APP_CHANNEL", temp);
                } else {
                    // 通用data文件
                    doConfigVal(data, "APP_CHANNEL", false);
                }
            }

            doConfigVal(data, "LAUNCHER_NAME");
            doConfigVal(data, "APPSFLYER_DEV_KEY");
            doConfigVal(data, "ADVERTISER_APPID");
            doConfigVal(data, "TIMELINE_KEY");
            // 平台账号体系KEY
            doConfigVal(data, "PLATFORM_KEY");
            doConfigVal(data, "GAME_REGION");
            doConfigVal(data, "CN");
            doConfigVal(data, "AS");
            doConfigVal(data, "US");
            doConfigVal(data, "SA");
            doConfigVal(data, "GAME_ENGINE");  //游戏引擎
            doConfigVal(data, "CC_SHOW_FPS_SETTING");
            doConfigVal(data, "CC_DEFAULT_FPS");
            doConfigVal(data, "PAYTYPE");
            doConfigVal(data, "PAYCODE");
            doConfigVal(data, "MONTHTYPE");
            doConfigVal(data, "LIANYUN");
            doConfigVal(data, "SINGLE_CB", false);
            doConfigVal(data, "DK_APPID");
            doConfigVal(data, "DK_APP_KEY");
            doConfigVal(data, "SHARE_QQ_API");
            doConfigVal(data, "SHARE_WEIBO_API");
            doConfigVal(data, "SHARE_WEIXIN_API");
            doConfigVal(data, "SHARE_YIXIN_API");
            // 是否启用游客登录。
            doConfigVal(data, "ENABLE_EXLOGIN_GUEST");
            // 是否启用微博登录。
            doConfigVal(data, "ENABLE_EXLOGIN_WEIBO");
            // 是否启用手机登录。
            doConfigVal(data, "ENABLE_EXLOGIN_MOBILE");
            // 是否启用google+ 登录。
            doConfigVal(data, "ENABLE_EXLOGIN_GOOGLEPLUS");
            // 数据上报模式控制
            doConfigVal(data, "DATA_REPORT_MODE");
            doConfigVal(data, "GAME_NAME", false);

            doConfigVal(data, "RETRIEVE_USER");
            doConfigVal(data, "DOMAIN");
            doConfigVal(data, "QQ_APPID");
            doConfigVal(data, "QQ_APP_KEY");
            doConfigVal(data, "WX_APPID");
            doConfigVal(data, "WX_APP_KEY");
            doConfigVal(data, "WEIBO_SSO_APP_KEY");
            doConfigVal(data, "WEIBO_SSO_URL", false);
            doConfigVal(data, "OFFER_ID");
            doConfigVal(data, "VERIFY_MODE");
            doConfigVal(data, "REQUEST_UNISDK_SERVER");
            doConfigVal(data, "UNISDK_CREATEORDER_URL");               //  请求创建订单的URL。
            doConfigVal(data, "UNISDK_QUERYORDER_URL");                // 请求查询订单的URL。
            doConfigVal(data, "UNISDK_CONSUMEORDER_URL");                // 请求消耗订单的URL。
            doConfigVal(data, "LANGUAGE_CODE");
            doConfigVal(data, "COUNTRY_CODE");
            doConfigVal(data, "PURCHASE_REG_SERVER");
            doConfigVal(data, "SPLASH_TYPE");

            doConfigVal(data, "REQUEST_CMCC_PAYTYPE");

            // 默认的CMCC计费方式
            doConfigVal(data, "DEFAULT_CMCC_PAYTYPE");

            doConfigVal(data, "GAME_VERSION");
            doConfigVal(data, "DERIVE_CHANNEL");

            doConfigVal(data, "CMCC_PAYTYPE_URL");

            doConfigVal(data, "UNISDK_LOG_STATUS");

            doConfigVal(data, "JF_LOG_KEY");
            doConfigVal(data, "JF_OPEN_LOG_URL");
            doConfigVal(data, "JF_PAY_LOG_URL");
            doConfigVal(data, "JF_CLIENT_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_OPEN_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_PAY_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_CLIENT_LOG_URL");

            doConfigVal(data, "JF_GAMEID");
            doConfigVal(data, "XM_GAMEID");
            doConfigVal(data, "YY_GAMEID");

            // 是否有PayCallback
            doConfigVal(data, "HAS_PAY_CB");

            doConfigVal(data, "NEED_PLAY_GAME_SERVICE");

            doConfigVal(data, "UNISDK_SERVER_URL", false);

            doConfigVal(data, "ENABLE_UNISDK_GUEST_DISCONNECT");
            doConfigVal(data, "ENABLE_UNISDK_GUEST_UI");
            // 是否禁用浮标
            doConfigVal(data, "FLOATBTN_CLOSED");
            doConfigVal(data, "FLOAT_BTN_POS");

            doConfigVal(data, "UPDATE_CHECK_URL", false);
            doConfigVal(data, "UPDATE_DOWNLOAD_URL", false);
            doConfigVal(data, "UNISDK_SERVER_MODE");
            doConfigVal(data, "UNISDK_SERVER_EXTPARAM");
            doConfigVal(data, "UNISDK_EXT_INFO");


            doConfigVal(data, "CODE_SCANNER_PAY_URL");

            doConfigVal(data, "ENABLE_TV");

            doConfigVal(data, "EXTERNAL_OP_LIST");
            doConfigVal(data, "REMOVE_PERMISSION_LIST");

            doConfigVal(data, "UNISDK_JF_GAS3");
            doConfigVal(data, "UNISDK_JF_GAS3_WEB");
            doConfigVal(data, "UNISDK_JF_GAS3_URL");

            doConfigVal(data, "SKIN_TYPE"); //皮肤种类
            doConfigVal(data, "USR_NAME", false);
            doConfigVal(data, "OVERSEA_CHANNEL");

            doConfigVal(data, "SDK_WHO_REQ_URL");
            doConfigVal(data, "SDK_DETECT_URL");
            doConfigVal(data, "SDK_DUMP_URL");
            doConfigVal(data, "SDK_UNI_UPDATE_URL");
            doConfigVal(data, "SDK_ECHOES_URL");
            doConfigVal(data, "UNISDK_DRPF_URL");

            //日志设备信息
            doConfigVal(data, "SDC_DEVICE_INFO_URL");
            //sdk开关独立环境
            doConfigVal(data, "SDK_SWITCHER_URL_PROJECT");
            //sdk开关
            doConfigVal(data, "SDK_SWITCHER_URL");
            doConfigVal(data, "NOAH_APPID");


            //针对特殊渠道的特殊处理
            doSepcialConfigVal(data);
        } catch (JSONException e) {
            msg = getChannel() + "_data config parse to json error";
            UniSdkUtils.i("UniSDK Base", msg);
        }

    }

    private void mergeDeepLinkConfig() {
        // putAll overwrites any property of the same name already loaded, so deep-link values win
        // over both data files. Hashtable rejects null keys and values, so a null in the returned
        // map throws NullPointerException.
        propTable.putAll(DeepLinkConfig.getProps());
    }


}
