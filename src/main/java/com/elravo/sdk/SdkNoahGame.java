/*
 * Adapts the NoahGameSDK login service to the SdkBase framework. init reads config props into a
 * GameOptions, creates the NoahGameSDK instance, and reports init finished at once. Login, bind,
 * unbind, logout and user-center calls are forwarded to that instance with three shared callback
 * objects. Those callbacks store the result in props (UIN, SESSION, DEVICE_ID, LOGIN_STAT,
 * MINOR_STATUS, BOUND_TYPES) and then report through loginDone or logoutDone. extendFunc
 * dispatches JSON requests by methodId and usually answers with the same JSON, extended, through
 * extendFuncCall. Share, achievement and friend calls are delegated to other SdkBase entries in
 * loginSdkInstMap.
 */
package com.elravo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elravo.aas.AntiAddiction;
import com.elravo.aas.wigdet.NtSdkTagParser;
import com.elravo.game.BindCallback;
import com.elravo.game.CheckApiAuthCallback;
import com.elravo.game.CheckAutoLoginCallback;
import com.elravo.game.GameLanguage;
import com.elravo.game.GameOptions;
import com.elravo.game.LoginCallback;
import com.elravo.game.NoahGameSDK;
import com.elravo.game.RealNameCallback;
import com.elravo.game.RefreshCallback;
import com.elravo.game.SyncApiAuthCallback;
import com.elravo.game.UnBindCallback;
import com.elravo.game.User;
import com.elravo.game.UserProtocolCallback;
import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SDKManager;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.ShareInfo;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.base.utils.ResUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods check mSdkInstance and return early until init has run. Login-type integers
 * move between Noah values and UniSDK values only through getLoginType, getUniAuthType and
 * getUniAuthTypeName.
 */
public class SdkNoahGame extends SdkBase {

	private static final String TAG = "UniSDK SdkNoahGame";
	private static final String VER = "1.4.0";
	private static final String CHANNEL = "noahgame";
	/**
	 * Returned by getUniAuthType for Noah login type 21, paired with the name
	 * NT_AUTH_NAME_LOGIN_TYPE_NOAH.
	 */
	private static final int AUTH_LOGIN_TYPE_NOAH = 30;
	private final static String NT_AUTH_NAME_LOGIN_TYPE_NOAH = "noahgame";

	/**
	 * Written as respCode by standardExtendFuncCall. processCurrentUser picks CODE_SUCC or
	 * CODE_NOT_LOGIN, and extendFunc's fallback branch picks CODE_METHOD_ID_NOT_FOUND.
	 */
	private static final int CODE_SUCC = 0;
	private static final int CODE_METHOD_ID_NOT_FOUND = 1;
	private static final int CODE_PARAMS_ERR = 2;
	private static final int CODE_NOT_LOGIN = 3;
	private static final int CODE_UNKNOWN_ERR = 10000;

	/**
	 * Keys into loginSdkInstMap. The share, leaderboard, achievement and friend methods look up
	 * these entries and do nothing useful when an entry is absent.
	 */
	private static final String GOOGLE = "google";
	private static final String FACEBOOK_SDK = "facebook_sdk";
	private static final String TWITTER = "twitter";
	private static final String LINE = "line";

	private static final String PLATFORM_AD = "ad";
	private final static String GOOGLE_PLAY = "google_play";

	private final static String CHANNEL_NOAHGAME = "noahgame";
	/**
	 * init compares getChannel() against this value to set isOversea, which switches the real-name
	 * features and the default language in getLanguage.
	 */
	private static final String CHANNEL_NOAHGAME_GLOBAL = "noahgame_global";

	/**
	 * One instance serves login, autoLogin, migrate-code login, switchAccount, openUserCenter and
	 * logout, so every account result passes through the same prop updates.
	 */
	private final SingleLoginCallback mLoginCallback = new SingleLoginCallback();

	private final SingleBindCallback mBindCallback = new SingleBindCallback();

	private final UniUnbindCallback mUnbindCallback = new UniUnbindCallback();

	/**
	 * Stays null until init, and most entry points test it before touching the Noah SDK.
	 */
	private NoahGameSDK mSdkInstance;
	/**
	 * The last user handed to setCurrentUser. Its uid is compared with the next user to decide
	 * whether a roleQuit is sent, and the real-name reporting methods read its uid.
	 */
	private User mCurrentUser;
	private GameOptions mGameOptions;
	/**
	 * Read only inside init, where it is ORed with the debug marker file to set GameOptions debug.
	 */
	private boolean debugMode = true;
	private boolean isNeedWriteExternalStorage = false;// 是否需要申请写入外置存储

	/**
	 * Filled in by setLoginType from the user's bound types, converted to UniSDK codes. The
	 * matching names are filled in mBoundTypeNames. onFailure clears only mBoundTypes.
	 */
	private int[] mBoundTypes = null;
	/**
	 * UniSDK auth type and name of the current login; they stay 0 and "unlogin" until setLoginType
	 * runs.
	 */
	private int mLoginType = 0;
	private String[] mBoundTypeNames = null;
	private String mLoginTypeName = "unlogin";
	private boolean isOversea = false;
	/**
	 * Holds the last non-empty font path, so a later setFontPath request with an empty path
	 * re-applies it.
	 */
	private String mCachedFontPath;

	/**
	 * Lets getThirdPartyCredentials return uid and result directly instead of replying through
	 * extendFuncCall; extendFunc passes null, so it always uses the reply path.
	 */
	public interface UniThirdPartyCredentialsCallback {
		void callback(String uid, String result);
	}

	/**
	 * The special-login-channel feature is set at construction, before init sets the remaining
	 * features.
	 */
	public SdkNoahGame(Context context) {
		super(context);
		setFeature("INNER_MODE_SPECIAL_LOGIN_CHANNEL", true);
	}

	@Override
	public void init(final OnFinishInitListener listener) {
		UniSdkUtils.i(TAG, "try noahgame init in:" + Thread.currentThread().getId());
		setFeature("FEATURE_HAS_GUEST", true);
		setFeature("FEATURE_HAS_GUEST_BIND", true);
		setFeature("FEATURE_HAS_SHARE", true);
		setFeature("FEATURE_NEED_UNITED_LOGIN", true);
		setFeature("FEATURE_HAS_QUERYSKUDETAILS", true);
		setFeature("FEATURE_HAS_ACHIEVEMENT", true);

		setFeature("FEATURE_HAS_MANAGER", true);
		setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
		setFeature("FEATURE_HAS_LOGOUT", true);
		setFeature("FEATURE_HAS_FRIEND", true);
		setFeature("FEATURE_HAS_RANK", true);

		// Only non-oversea builds advertise the real-name features.
		isOversea = CHANNEL_NOAHGAME_GLOBAL.equals(getChannel());
		if (!isOversea) {
			setFeature("FEATURE_REAL_NAME", true);
			setFeature("FEATURE_HAS_REALNAME_DIALOG", true);
			setFeature("MODE_HAS_REALNAME_NOTIFY_TO_AAS", true);
			setFeature("MODE_HAS_REFILL_REALNAME_DIALOG", true);
		}

		final String gameId = getPropStr("APPID");
		final String domain = getPropStr("DOMAIN");
		final String gas3Url = getPropStr("UNISDK_JF_GAS3_URL");
		UniSdkUtils.i(TAG, "gameid:" + gameId + ", domain:" + domain + ", url:" + gas3Url
				+ ", isOversea:" + isOversea + ", channel:" + CHANNEL);

		final String writeExternalStorage = getPropStr("WRITE_EXTERNAL_STORAGE");
		UniSdkUtils.i(TAG, "writeExternalStorage: " + writeExternalStorage);

		final boolean isCustomDomainValid = !TextUtils.isEmpty(domain)
				&& (domain.startsWith("http://") || domain.startsWith("https://"));
		// The debug marker is a file named noah_game_debug_on in the app's external files
		// directory; its presence turns debug on even when debugMode is false.
		final boolean openDebug = debugMode || new File(myCtx.getExternalFilesDir(null), "noah_game_debug_on").exists();
		// Storage permission is requested when WRITE_EXTERNAL_STORAGE is exactly "1" or
		// ENABLE_REQUEST_SDCARD_PERMISSION is 1. When both props are absent this is false, because
		// the int default here is 0.
		isNeedWriteExternalStorage = (writeExternalStorage != null && writeExternalStorage.equals("1")) || getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 0) == 1;
		final String langCode = getPropStr("LANGUAGE_CODE");
		final GameLanguage language = getLanguage(langCode);
		// Every later change to the options (language, skin, volume, forbidden channels) mutates
		// or replaces this object and pushes it with updateConfig.
		mGameOptions = new GameOptions(gameId, getAppChannel());
		mGameOptions.setOverseaGame(isOversea);
		if (!isCustomDomainValid) {
			UniSdkUtils.i(TAG, "invalid domain: " + domain + ", use default");
		} else {
			UniSdkUtils.i(TAG, "use custom domain: " + domain);
			mGameOptions.setHost(domain);
		}
		// 设置语言
		mGameOptions.setLanguage(language);
		// 是否请求SD卡权限
		mGameOptions.setRequestPermission(isNeedWriteExternalStorage);
		UniSdkUtils.i(TAG, "openDebug=" + openDebug);
		mGameOptions.setDebug(openDebug);
		final String skinType = getPropStr("SKIN_TYPE");
		if(!TextUtils.isEmpty(skinType)) {
			mGameOptions.setSkin(skinType);
		}

		// myCtx must be an Activity, or the cast throws. super.getDeviceId() is used because this
		// class's own getDeviceId returns "" while mSdkInstance is still null.
		mSdkInstance = new NoahGameSDK((Activity) myCtx,
				super.getDeviceId(), mGameOptions);
		mSdkInstance.setUserProtocolCallback(new UserProtocolCallback() {
			@Override
			public boolean showProtocol(Activity activity, boolean showCompact) {
				UniSdkUtils.d(TAG, "showProtocol: " + showCompact);
				// With no "protocol" SDK registered, or when the cast or display throws, false is
				// returned, which reports that no protocol view was shown.
				SdkBase protocolSdk = sdkInstMap.get("protocol");
				if (protocolSdk != null) {
					try {
						Sdkprotocol sdk = (Sdkprotocol) protocolSdk;
						// The activity is set only for the duration of ntShowCompactView and
						// cleared afterwards, so the protocol SDK does not keep a reference to it.
						sdk.setShowProtocolActivity(activity);
						ntShowCompactView(showCompact);
						sdk.setShowProtocolActivity(null);
						return true;
					} catch (Exception e) {
						UniSdkUtils.d(TAG, "showProtocol Exception:" + e.getMessage());
					}
				}
				return false;
			}

			// 保存用户阅读确认记录
			@Override
			public boolean saveConfirmByUid(String uid) {
				UniSdkUtils.d(TAG, "saveConfirmByUid: " + uid);
				SdkBase protocolSdk = sdkInstMap.get("protocol");
				if (protocolSdk != null) {
					// Records the uid's protocol acceptance by routing an acceptProtocol request
					// through ntExtendFunc. It reports true once the request is sent, not when it
					// is stored.
					JSONObject jo = new JSONObject();
					try {
						jo.put("methodId", "acceptProtocol");
						jo.put("uid", uid);
						ntExtendFunc(jo.toString());
						return true;
					} catch (JSONException e) {
						UniSdkUtils.d(TAG, "saveConfirmByUid JSONException:" + e.getMessage());
					}
				}
				return false;
			}
		});

		// Init is reported as succeeded (0) synchronously, right after the SDK object is created,
		// without waiting for any network step.
		if (listener != null) {
			listener.finishInit(0);
		}
		saveClientLog("func", "init", "step", "on_init_done");
	}

	@Override
	protected void doSepcialConfigVal(JSONObject jo) {
		doConfigVal(jo, "WRITE_EXTERNAL_STORAGE");
		doConfigVal(jo, "ReleaseArea");
	}

	/**
	 * The shared finish path for a user-center dialog closing, a direct bind succeeding and an
	 * unbind succeeding. A null user only logs and does not call loginDone. Otherwise it refreshes
	 * the bound-type props, marks LOGIN_STAT 1 and reports loginDone with code 13, not 0.
	 */
	private void didBind(User user) {
		if (user == null) {
			// 不接受绑定操作
			saveClientLog("func", "LoginCallback.onDialogFinish", "step", "login_done",
					"unisdk_code", "0", "raw_code", "0", "raw_msg", "onDialogFinish");
			return;
		}

		String msgVal = "boundTypes=" + Arrays.toString(user.boundTypes);
		UniSdkUtils.i(TAG, "onBindSuccess," + msgVal);
		setLoginType(user);
		int code = 13;
		saveClientLog("func", "LoginCallback.onFinish", "step", "bind_done", "unisdk_code", String.valueOf(code),
				"raw_code", "0", "raw_msg", msgVal);

		setPropInt("LOGIN_STAT", 1);
		loginDone(code);
	}

	/**
	 * The default is EN on the global channel and ZH_CN otherwise. Matching is case-sensitive and
	 * exact, so null, "" or "en" keep the default. For example, "ZH_HANT" and "ZH_HK" both give
	 * ZH_HK, while "ZH_TW" gives ZH_TW.
	 */
	private GameLanguage getLanguage(String lang) {
		GameLanguage language = getChannel().equals(CHANNEL_NOAHGAME_GLOBAL) ? GameLanguage.EN : GameLanguage.ZH_CN;
		if("ZH_HANS".equals(lang)||"ZH_CN".equals(lang)){
			language = GameLanguage.ZH_CN;
		}else if("ZH_HANT".equals(lang)||"ZH_HK".equals(lang)){
			language = GameLanguage.ZH_HK;
		}else if("ZH_TW".equals(lang)){
			language = GameLanguage.ZH_TW;
		} else if ("EN".equals(lang)) {
			language = GameLanguage.EN;
		} else if ("PT".equals(lang)) {
			language = GameLanguage.PT;
		} else if ("RU".equals(lang)) {
			language = GameLanguage.RU;
		} else if ("DE".equals(lang)) {
			language = GameLanguage.DE;
		} else if ("ES".equals(lang)) {
			language = GameLanguage.ES;
		} else if ("HI".equals(lang)) {
			language = GameLanguage.HI;
		} else if ("IN".equals(lang)) {
			language = GameLanguage.IN;
		} else if ("JA".equals(lang)) {
			language = GameLanguage.JA;
		} else if ("KO".equals(lang)) {
			language = GameLanguage.KO;
		} else if ("TH".equals(lang)) {
			language = GameLanguage.TH;
		} else if ("VI".equals(lang)) {
			language = GameLanguage.VI;
		} else if ("TR".equals(lang)) {
			language = GameLanguage.TR;
		}
		return language;
	}

	@Override
	public void switchAccount() {
		UniSdkUtils.i(TAG, "switchAccount");
		saveClientLog("func", "switchAccount", "step", "switch_account_start");
		try {
			mSdkInstance.openUserCenter("switch", mLoginCallback);
		} catch (Exception e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	@Override
	public void setDebugMode(boolean on) {
		UniSdkUtils.i(TAG, "setDebugMode to " + on);
		debugMode = on;
	}

	@Override
	public String getLoginSession() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "not_login";
		}
		if (hasLogin()) {
			return getPropStr("SESSION");
		} else {
			return "not_login";
		}
	}

	@Override
	public String getDeviceId() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (hasLogin()) {
			return getPropStr("DEVICE_ID");
		} else {
			return "";
		}
	}

	@Override
	public String getLoginUid() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (hasLogin()) {
			return getPropStr("UIN");
		} else {
			return "";
		}
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
		UniSdkUtils.i(TAG, "checkOrder: " + OrderInfo.obj2Json(orderInfo));
		saveClientLog("func", "checkOrder", "step", "check_start");
		SdkBase payBase = sdkInstMap.get("channel_pay");
		if (payBase != null) {
			payBase.checkOrder(orderInfo);
		}
	}

	@Override
	public void login() {
		UniSdkUtils.i(TAG, "login");
		saveClientLog("func", "login", "step", "login_start");
		setPropInt("MINOR_STATUS", 102);
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			// When not initialised, only a client log with code 6 is written; loginDone is never
			// called, so callers get no login result.
			saveClientLog("func", "login", "step", "login_done", "unisdk_code", String.valueOf(6));
			return;
		}
		try {
			// 0-默认，按下通过登录对话框登录
			// 1-自动登录，检查之前缓存是否有登录过，自动登录
			// 2-三方登录
			// 3-使用迁移码登录
			final int loginType = getPropInt("LOGIN_TYPE", 0);
			switch (loginType) {
				case 0:
					// 普通登录
					mSdkInstance.login(mLoginCallback);
					break;
				case 1:
					// 自动登录
					mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
						@Override
						public void shouldAutoLogin(boolean result) {
							UniSdkUtils.i(TAG, "shouldAutoLogin: " + result);
							if (!result) {
								mLoginCallback.onFailure(-1, "shouldAutoLogin=false",
										102);
								return;
							}
							try {
								mSdkInstance.autoLogin(mLoginCallback);
							} catch (Exception e) {
								e.printStackTrace();
								mLoginCallback.onFailure(1005, e.getMessage(),
										102);
							}
						}
					});
					break;
				case 2:
					// 弹出三方登录对话框
					final int type = getLoginType("");
					if (is3rdLibValid(type)) {
						mSdkInstance.channelLogin(type, mLoginCallback);
					} else {
						UniSdkUtils.w(TAG, "library not support this channel login type");
					}
					break;
				case 3:
					// 显示输入迁移码登录对话框
					mSdkInstance.migrateCodeLogin(mLoginCallback);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void guestBind() {
		// 游客绑定三方账号
		UniSdkUtils.i(TAG, "bind guest");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		saveClientLog("func", "guestBind", "step", "bind_start");
		final int bindType = getPropInt("BIND_TYPE", 0);
		try {
			if (bindType == 0) {
				mSdkInstance.openUserCenter("bind", mLoginCallback);
				return;
			}
			final int type = getLoginType("");
			mSdkInstance.bind(type, mBindCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unbinds the channel named by the AUTH_CHANNEL prop ("guest" when unset). Results go to
	 * mUnbindCallback, whose success path also ends in didBind and loginDone(13).
	 */
	private void unBind() {
		UniSdkUtils.i(TAG, "unBind");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		saveClientLog("func", "unBind", "step", "unbind_start");
		final int type = getLoginType("");
		try {
			mSdkInstance.unBind(type, mUnbindCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isBinded(String channelName) {
		return hasAuthTypeName(channelName);
	}

	/**
	 * A null page key opens the user center on its default page, and results come back through
	 * mLoginCallback.
	 */
	@Override
	public void openManager() {
		// 显示Noah游戏用户中心管理
		UniSdkUtils.i(TAG, "user center");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		saveClientLog("func", "openManager", "step", "open_manager_start");
		try {
			mSdkInstance.openUserCenter(null, mLoginCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		UniSdkUtils.i(TAG, "logout");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		saveClientLog("func", "logout", "step", "logout_start");
		mSdkInstance.logout(mLoginCallback);
	}

	@Override
	public void upLoadUserInfo() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK not init.");
			return;
		}
		saveClientLog("func", "upLoadUserInfo", "step", "upload_userinfo_start");
		UniSdkUtils.i(TAG, "call upLoadUserInfo...");
		HashMap<String, String> roleInfo = new HashMap<>();
		roleInfo.put("role_id", getPropStr("USERINFO_UID"));
		roleInfo.put("nickname", getPropStr("USERINFO_NAME"));// 昵称
		roleInfo.put("grade", getPropStr("USERINFO_GRADE"));// 等级
		roleInfo.put("host_id", getPropStr("USERINFO_HOSTID"));
		roleInfo.put("host_name", getPropStr("USERINFO_HOSTNAME"));
		roleInfo.put("type_id", getPropStr("USERINFO_ROLE_TYPE_ID"));
		roleInfo.put("type_name", getPropStr("USERINFO_ROLE_TYPE_NAME"));
		roleInfo.put("menpai_id", getPropStr("USERINFO_MENPAI_ID"));
		roleInfo.put("menpai_name", getPropStr("USERINFO_MENPAI_NAME"));
		roleInfo.put("capability", getPropStr("USERINFO_CAPABILITY"));
		roleInfo.put("vip", getPropStr("USERINFO_VIP"));
		roleInfo.put("gang_id", getPropStr("USERINFO_GANG_ID"));
		roleInfo.put("gang_name", getPropStr("USERINFO_ORG"));
		roleInfo.put("region_id", getPropStr("region_id"));
		roleInfo.put("region_name", getPropStr("region_name"));
		mSdkInstance.syncRoleInfo(getLoginUid(), roleInfo);
		UniSdkUtils.i(TAG, "upLoadUserInfo roleInfo:" + roleInfo);
	}

	@Override
	public boolean hasLogin() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "mSdkInstance is null");
			return false;
		}
		User user = mSdkInstance.getCurrentUser();
		if (super.hasLogin() && user != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getChannel() {
		return CHANNEL_NOAHGAME;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public int getAuthType() {
		return mLoginType;
	}

	@Override
	public String getAuthTypeName() {
		return mLoginTypeName;
	}

	@Override
	public String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public void extendFunc(final String jsonStr) {
		UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "sdk not init successfully");
			return;
		}

		String methodId = "";
		try {
			final JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("channel")) {
				String channel = jsonObject.getString("channel");
				// 与当前channel不一致则返回
				if (!CHANNEL_NOAHGAME.equals(channel)) {
					return;
				}
			}

			methodId = jsonObject.optString("methodId");
			// The language is taken from the request, not from LANGUAGE_CODE, and is pushed to the
			// running SDK with updateConfig.
			if ("setLanguage".equals(methodId)) {
				final String lang = jsonObject.optString("language");
				final GameLanguage language = getLanguage(lang);
				mGameOptions.setLanguage(language);
				mSdkInstance.updateConfig(mGameOptions);
			} else if ("getCurrentUser".equals(methodId)) {
				final User user = mSdkInstance.getCurrentUser();
				processCurrentUser(user, jsonObject);
			} else if ("setFontPath".equals(methodId)) {
				final String lang = getPropStr("LANGUAGE_CODE");
				final GameLanguage language = getLanguage(lang);
				final String fontPath = jsonObject.optString("path");
				// 存储字体路径，如果下次设置为空cached一下
				if (!TextUtils.isEmpty(fontPath)) {
					language.setFontPath(fontPath);
					mCachedFontPath = fontPath;
				} else if (!TextUtils.isEmpty(mCachedFontPath)) {
					language.setFontPath(mCachedFontPath);
				}
				mGameOptions.setLanguage(language);
				mSdkInstance.updateConfig(mGameOptions);
			} else if ("generateMigrateCode".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "generate_migrate_code_start");
				mSdkInstance.generateMigrateCode(new LoginCallback() {
					@Override
					public void onSuccess(User user) {
						setCurrentUser(user);
						UniSdkUtils.i(TAG, "generateMigrateCode-onLoginSuccess: " + user);
					}

					@Override
					public void onFailure(int code, String msg, int minorStatus) {
						UniSdkUtils.e(TAG, "generateMigrateCode-onFailure: " + code + "/" + msg);
					}

					@Override
					public void onLogout() {
						setCurrentUser(null);
						UniSdkUtils.i(TAG, "generateMigrateCode-onUserLogout");
					}

					@Override
					public void onDialogFinish(User user) {
						if(user != null) {
							setCurrentUser(user);
						}
						UniSdkUtils.i(TAG, "generateMigrateCode-onDialogFinish: " + user);
					}

					@Override
					public void onRealNameChanged(int data) {
						// A data value of 2 is reported as hasRealNameSet true; any other value is
						// reported as false.
						updateRealNameStatus(false, data == 2);
					}
				});
			} else if ("getThirdPartyCredentials".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "get_third_party_credentials_start");
				// The null callback makes the result return to the game as an extendFuncCall
				// reply.
				getThirdPartyCredentials(jsonObject, null);
			} else if ("isThirdPartyAuthValid".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "is_third_party_auth_valid_start");
				isThirdPartyAuthValid(jsonObject);
			} else if ("guestBind".equals(methodId)) {
				guestBind();
			} else if ("unBind".equals(methodId) || "guestUnbind".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "guest_unbind_start");
				unBind();
			} else if ("enableRequestSdcardPermission".equals(methodId)) {
				// The default here is 1, unlike init's 0, so an absent
				// ENABLE_REQUEST_SDCARD_PERMISSION prop turns the permission request on.
				final int enable = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
				mGameOptions.setRequestPermission(enable == 1);
				mSdkInstance.updateConfig(mGameOptions);
			} else if ("shouldAutoLogin".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "should_auto_login_start");
				mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {

					@Override
					public void shouldAutoLogin(boolean result) {
						UniSdkUtils.i(TAG, "shouldAutoLogin: " + result);
						saveClientLog("func", "CheckAutoLoginCallback", "step", "should_auto_login_done", "result", String.valueOf(result));
						try {
							// The boolean answer is added as "result" to the original request and
							// sent back; a failure while replying is ignored.
							jsonObject.putOpt("result", result);
							extendFuncCall(jsonObject.toString());
						} catch (Exception e) {
							// ignore
						}
					}
				});
			} else if ("showRealnameDialog".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "show_realname_dialog_start");
				showRealnameDialog(jsonObject);
			} else if ("refillRealName".equals(methodId)) {
				// 补录实名制
				saveClientLog("func", "extendFunc", "step", "refill_realname_start");
				refillRealName(jsonObject);
			} else if ("getLastLoginType".equals(methodId)) {
				// 最后一次登录的渠道
				final int loginType = mSdkInstance.getLastLoginType();
				jsonObject.putOpt("result", getUniAuthTypeName(loginType));
				extendFuncCall(jsonObject.toString());
			} else if ("setSkin".equals(methodId)) {
				// The skin comes from the request's "path" key, falling back to SKIN_TYPE. It is
				// only stored in mGameOptions; this branch does not call updateConfig.
				final String skinType = jsonObject.optString("path", getPropStr("SKIN_TYPE"));
				UniSdkUtils.i(TAG, "set skin: " + skinType);
				if(!TextUtils.isEmpty(skinType)) {
					mGameOptions.setSkin(skinType);
				}
			} else if("presentUserCenter".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "present_user_center_start");
				final String key = jsonObject.optString("key");
				presentUserCenter(key);
			} else if("refreshUser".equals(methodId)) {
				saveClientLog("func", "extendFunc", "step", "refresh_user_start");
				mSdkInstance.refresh(new RefreshCallback() {
					@Override
					public void onSuccess(User user) {
						UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onSuccess");
						setCurrentUser(user);
						processCurrentUser(user, jsonObject);
					}

					@Override
					public void onFailure() {
						UniSdkUtils.w(TAG, getClass().getSimpleName() + "-onFailure");
						processCurrentUser(null, jsonObject);
					}

					@Override
					public void onLogout() {
						UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onLogout");
						setCurrentUser(null);
						resetCommonProp();
						logoutDone(0);
					}
				});
			} else if("updateConfig".equals(methodId)) {
				// Missing keys keep the current values. The new GameOptions only receives gameId,
				// appChannel, the storage permission, the oversea flag, debug, host and language
				// (from LANGUAGE_CODE).
				// Skin, forbidden channels and sound volume set by other methods are not copied
				// across.
				final String gameId = jsonObject.optString("gameId", mGameOptions.gameId);
				final String host = jsonObject.optString("host", mGameOptions.host);
				final String appChannel = jsonObject.optString("appChannel", mGameOptions.appChannel);
				final boolean debug = jsonObject.optBoolean("debug", mGameOptions.debug);
				final int enable = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 0);
				// The permission is on when init already decided it, or when
				// ENABLE_REQUEST_SDCARD_PERMISSION is 1, using default 0 here.
				final boolean requestPermission = isNeedWriteExternalStorage || enable == 1;
				mGameOptions = new GameOptions(gameId, appChannel);
				mGameOptions.setRequestPermission(requestPermission);
				mGameOptions.setOverseaGame(isOversea);
				mGameOptions.setDebug(debug).setHost(host)
						.setLanguage(getLanguage(getPropStr("LANGUAGE_CODE")));
				mSdkInstance.updateConfig(mGameOptions);
			} else if("setForbidChannels".equals(methodId)) {
				// Channel names are read from "channels" first and then from "FORBID_CHANNELS".
				// The request is dropped with only a warning when both are missing or empty.
				JSONArray jsonArray = jsonObject.optJSONArray("channels");
				if(jsonArray == null || jsonArray.length() == 0) {
					jsonArray = jsonObject.optJSONArray("FORBID_CHANNELS");
					if(jsonArray == null || jsonArray.length() == 0) {
						UniSdkUtils.w(TAG, "please pass channels");
						return;
					}
				}
				Integer[] channels = new Integer[jsonArray.length()];
				for(int i = 0; i != jsonArray.length(); ++i) {
					final String name = jsonArray.optString(i);
					if(TextUtils.isEmpty(name)) {
						continue;
					}
					// Names go through the same table as AUTH_CHANNEL, and unknown names give 0.
					// For example, ["line","google"] gives [9,3], which the sort turns into [3,9].
					final int loginType = getLoginType(name);
					channels[i] = loginType;
					UniSdkUtils.i(TAG, loginType + ":" + name);
				}
				Arrays.sort(channels);
				UniSdkUtils.i(TAG, "" + Arrays.toString(channels));
				mGameOptions.setForbidChannels(channels);
				mSdkInstance.updateConfig(mGameOptions);
			} else if("setSoundVolume".equals(methodId)) {
				// optString turns a numeric volume into text, so 0.5 becomes "0.5" and parses to
				// 0.5f. A missing key gives "1", and unparsable text falls back to 1.0.
				String volume = jsonObject.optString("volume", "1");
				try{
					mGameOptions.setSoundVolume(Float.parseFloat(volume));
				} catch (Exception ignored) {
					mGameOptions.setSoundVolume(1.0F);
				}
				mSdkInstance.updateConfig(mGameOptions);
			} else if("openWebView".equals(methodId)) {
				final String url = jsonObject.optString("url");
				mSdkInstance.openWebView(url);
			} else if ("updateAgeTipsPosition".equals(methodId)) {
				updateAgeTipsPosition(jsonObject);
			} else {
				// An unknown methodId is answered with respCode 1 only when the request named a
				// channel; requests without one get no reply.
				if (jsonObject.has("channel")) {
					standardExtendFuncCall(jsonObject, CODE_METHOD_ID_NOT_FOUND, "method id not found");
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * On success the request is answered with result 3, and on failure with result 0. When
	 * isFromAAS is set, the answer is forwarded to the anti-addiction handler instead of the game;
	 * otherwise the game gets the reply, and a success also pushes a real-name status update.
	 */
	private void refillRealName(final JSONObject jsonObject) {
		final boolean isFromAAS = jsonObject.optBoolean("isFromAAS");
		final boolean isForceRealName = jsonObject.optBoolean("isForceRealName");
		final boolean isChecking = jsonObject.optBoolean("isChecking");
		mSdkInstance.refillRealName(isChecking, new RealNameCallback() {
			@Override
			public void onSuccess() {
				UniSdkUtils.d(TAG, "refillRealName-onSuccess");

				try {
					jsonObject.put("result", 3);
					if (isFromAAS) {
						unisdkChannelAAS(jsonObject, true);
					} else {
						extendFuncCall(jsonObject.toString());
						updateRealNameStatus(isForceRealName, true);
					}
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "onRefillRealName exception:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String result) {
				UniSdkUtils.d(TAG, "refillRealName-onFailure " + code + " " + result);
				try {
					jsonObject.put("result", 0);
					if (isFromAAS) {
						unisdkChannelAAS(jsonObject, false);
					} else {
						extendFuncCall(jsonObject.toString());
					}
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "onRefillRealName exception:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Follows the same result-3/result-0 and isFromAAS routing as refillRealName, but opens the
	 * real-name dialog and passes isForceRealName to both the dialog and the status update.
	 */
	private void showRealnameDialog(final JSONObject jsonObject) {
		final boolean isFromAAS = jsonObject.optBoolean("isFromAAS");
		final boolean isForceRealName = jsonObject.optBoolean("isForceRealName");
		mSdkInstance.openRealName(isForceRealName, null, new RealNameCallback() {
			@Override
			public void onSuccess() {
				UniSdkUtils.d(TAG, "openRealName-onSuccess");
				try {
					jsonObject.put("result", 3);
					if (isFromAAS) {
						unisdkChannelAAS(jsonObject, true);
					} else {
						extendFuncCall(jsonObject.toString());
						updateRealNameStatus(isForceRealName, true);
					}
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "aasOpenRealNameCallback exception:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String result) {
				UniSdkUtils.d(TAG, "openRealName-onFailure " + code + " " + result);
				try {
					jsonObject.put("result", 0);
					if (isFromAAS) {
						unisdkChannelAAS(jsonObject, false);
					} else {
						extendFuncCall(jsonObject.toString());
					}
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "aasOpenRealNameCallback exception:" + e.getMessage());
				}
			}
		});
	}

	// 设置当前用户
	private void setCurrentUser(User user) {
		// A roleQuit is sent when the uid changes between two non-null users, and on every null
		// assignment, even if no user was set before. The same uid being set again sends nothing.
		if (user != null) {
			// 用户发生变化时退出当前角色
			if (mCurrentUser != null && !TextUtils.equals(mCurrentUser.uid, user.uid)) {
				clientQuit();
			}
		} else {
			clientQuit();
		}
		mCurrentUser = user;
		if (mCurrentUser == null) {
			setPropStr("SAUTH_LOGIN_TYPE", "");
		} else {
			// SAUTH_LOGIN_TYPE keeps the raw Noah bound types joined by commas. For example, [1,3]
			// becomes "1,3", unlike BOUND_TYPES, which holds the converted UniSDK codes.
			int[] boundTypes = mCurrentUser.boundTypes;
			final StringBuilder builder = new StringBuilder();
			if (boundTypes.length > 0) {
				builder.append(boundTypes[0]);
				for (int i = 1; i < boundTypes.length; ++i) {
					builder.append(',');
					builder.append(boundTypes[i]);
				}
			}
			setPropStr("SAUTH_LOGIN_TYPE", builder.toString());
		}
	}

	/**
	 * Rewrites the request in place. The original methodId moves to sourceMethodId, and methodId
	 * becomes unisdkChannelAAS before it is sent through SdkMgr. If reading mCurrentUser.uid
	 * throws, the exception is caught and logged, and nothing is sent.
	 */
	private void unisdkChannelAAS(final JSONObject jsonObject, final boolean result) {
		try {
			jsonObject.put("sdkUid", mCurrentUser.uid);
			jsonObject.put("platform", PLATFORM_AD);
			jsonObject.put("hasRealNameSet", result);
			final String sourceMethodId = jsonObject.optString("methodId");
			jsonObject.put("sourceMethodId", sourceMethodId);
			jsonObject.put("methodId", "unisdkChannelAAS");
			SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "unisdkChannelAAS exception:" + e.getMessage());
		}
	}

	/**
	 * Builds a fresh updateRealnameStatus request for the current user's uid. It is marked as
	 * coming from real-name verification, with the given force flag and result.
	 */
	private void updateRealNameStatus(final boolean isForceRealName, final boolean result) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("methodId", "updateRealnameStatus");
			jo.put("sdkUid", mCurrentUser.uid);
			jo.put("platform", PLATFORM_AD);
			jo.put("isFromRealnameVerify", true);
			jo.put("isForceRealName", isForceRealName);
			jo.put("hasRealNameSet", result);
			SdkMgr.getInst().ntExtendFunc(jo.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "updateRealNameStatus exception:" + e.getMessage());
		}
	}

	/**
	 * An empty key falls back to openManager's default page. An exception is turned into
	 * onFailure(1005), which reaches loginDone with code 10 and clears the common props.
	 */
	private void presentUserCenter(final String key) {
		UniSdkUtils.i(TAG, "presentUserCenter key:" + key);
		if(TextUtils.isEmpty(key)) {
			openManager();
			return;
		}
		try {
			mSdkInstance.openUserCenter(key, mLoginCallback);
		} catch (Exception e) {
			e.printStackTrace();
			mLoginCallback.onFailure(1005, e.getMessage(), 102);
		}
	}

	/**
	 * When logged in, the answer has respCode 0 plus uid and token, taken from the given user or
	 * else from the SDK's current user. Otherwise it has respCode 3 and no user data.
	 */
	private void processCurrentUser(final User user, final JSONObject jsonObject) {
		boolean isLogined = hasLogin();
		int code = isLogined ? CODE_SUCC : CODE_NOT_LOGIN;
		try {
			if(isLogined) {
				final User current = user != null ? user : mSdkInstance.getCurrentUser();
				jsonObject.putOpt("uid", current.uid);
				jsonObject.putOpt("token", current.token);
			}
			standardExtendFuncCall(jsonObject, code, "");
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Adds respCode and respMsg to the request object itself, so the reply carries every original
	 * key as well.
	 */
	private void standardExtendFuncCall(final JSONObject jsonObject, final int code, final String msg) {
		try {
			jsonObject.putOpt("respCode", code);
			jsonObject.putOpt("respMsg", msg);
			extendFuncCall(jsonObject.toString());
		}catch (JSONException e) {
			UniSdkUtils.d(TAG, "standardExtendFuncCall JSONException:" + e.getMessage());
		}
	}

	private void getThirdPartyCredentials(final JSONObject jsonObject, final UniThirdPartyCredentialsCallback callback) {
		// AUTH_CHANNEL is read from the request here, not from the prop, and "linegame" is used
		// only when the key is absent.
		final int loginType = getLoginType(jsonObject.optString("AUTH_CHANNEL", "linegame"));
		UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + loginType);
		mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
			@Override
			public void onFailure(int code) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onFailure code:" + code);
				// Failure codes 202 to 205 are passed through unchanged, and every other code is
				// reported as 201.
				int resultCode = 201;
				switch (code) {
					case 204:
						resultCode = 204;
						break;
					case 205:
						resultCode = 205;
						break;
					case 202:
						resultCode = 202;
						break;
					case 203:
						resultCode = 203;
						break;
				}
				try {
					jsonObject.putOpt("code", resultCode);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
				}
				extendFuncCall(jsonObject.toString());
			}

			@Override
			public void onSuccess(String uid, String result, Set<String> permissions) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onSuccess uid:" + uid);
				// The credential string is put under both "result" and "token". Permissions are
				// added as a JSON array only when the set is non-empty.
				if(callback == null) {
					try {
						jsonObject.putOpt("uid", uid);
						jsonObject.putOpt("result", result);
						jsonObject.putOpt("token", result);
						if(permissions != null && !permissions.isEmpty()) {
							JSONArray jsonArray = new JSONArray(permissions);
							jsonObject.putOpt("permissions", jsonArray);
						}
					} catch (JSONException e) {
						UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
					}
					extendFuncCall(jsonObject.toString());
				} else {
					callback.callback(uid, result);
				}
			}
		});
	}

	private void isThirdPartyAuthValid(final JSONObject jsonObject) {
		final int loginType = getLoginType(jsonObject.optString("AUTH_CHANNEL", "linegame"));
		UniSdkUtils.d(TAG, "isThirdPartyAuthValid loginType:" + loginType);
		mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
			@Override
			public void isAuthValid(int status, boolean isValid) {
				UniSdkUtils.d(TAG, "isThirdPartyAuthValid status:" + status + ",isValid:" + isValid);

				// Statuses 301 to 304 are passed through, and any other status becomes 300;
				// isValid is always copied as given.
				int resultStatus = 300;
				switch (status) {
					case 301:
						resultStatus = 301;
						break;
					case 302:
						resultStatus = 302;
						break;
					case 303:
						resultStatus = 303;
						break;
					case 304:
						resultStatus = 304;
						break;
				}
				try {
					jsonObject.putOpt("status", resultStatus);
					jsonObject.putOpt("isValid", isValid);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "isThirdPartyAuthValid JSONException:" + e.getMessage());
				}
				extendFuncCall(jsonObject.toString());
			}
		});
	}

	/**
	 * Turns Noah login events into UniSDK state. Every path first updates the props and then calls
	 * loginDone or logoutDone, so listeners read the new values.
	 */
	private class SingleLoginCallback implements LoginCallback {
		@Override
		public void onSuccess(final User user) {
			String msg = String.format(Locale.US, this.getClass().getSimpleName()
					+ "-onLoginSuccess, uid=%s, devId=%s", user.uid, user.deviceId);
			UniSdkUtils.i(TAG, msg);
			String boundInfo = ", boundTypes=" + Arrays.toString(user.boundTypes) + ", loginType=" + user.loginType;
			UniSdkUtils.i(TAG, "onLoginSuccess" + boundInfo);
			setCurrentUser(user);
			setPropStr("UIN", user.uid);
			setPropStr("SESSION", user.token);
			setPropStr("DEVICE_ID", user.deviceId);
			setLoginType(user);
			setPropInt("LOGIN_STAT", 1);
			setPropInt("MINOR_STATUS", user.minorStatus);
			setJFSauth("deviceid", user.deviceId, false);
			saveClientLog("func", "LoginCallback.onSuccess", "step", "login_done", "unisdk_code", "0",
					"raw_code", "0", "raw_msg", msg + boundInfo);
			loginDone(0);
		}

		@Override
		public void onDialogFinish(User user) {
			UniSdkUtils.i(TAG, this.getClass().getSimpleName() + ": " + user);
			if(user != null) {
				setCurrentUser(user);
				String msg = String.format(Locale.US, this.getClass().getSimpleName()
						+ "-onDialogFinish, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, msg);
			}

			if (user != null) {
				setPropInt("MINOR_STATUS", user.minorStatus);
			}
			didBind(user);
		}

		@Override
		public void onFailure(int code, String msg, int minorStatus) {
			UniSdkUtils.w(TAG, String.format(Locale.US, this.getClass().getSimpleName()
					+ "-onFailure, code=%d, msg=%s, minor_status=%d",
					code, msg, minorStatus));
			setPropInt("NOAH_GAME_LOGIN_CODE", code);
			setPropStr("NOAH_GAME_LOGIN_MSG", msg);
			setPropInt("MINOR_STATUS", minorStatus);
			// Code 1000 maps to UniSDK code 1 and 1008 to code 14, and both keep the props. Any
			// other code maps to 10 and also drops mBoundTypes and the common props. The raw code
			// and message stay in the NOAH_GAME_LOGIN_* props.
			int uniCode = 10;
			switch(code) {
				case 1000:
					uniCode = 1; break;
				case 1008:
					uniCode = 14;
					break;
				default:
					mBoundTypes = null;
					resetCommonProp();
					break;
			}
			loginDone(uniCode);
			saveClientLog("func", "LoginCallback.onFailure", "step", "login_done", "unisdk_code",
					String.valueOf(uniCode), "raw_code", String.valueOf(code), "raw_msg", msg, "minaStatus", String.valueOf(minorStatus));
		}

		@Override
		public void onLogout() {
			UniSdkUtils.i(TAG, this.getClass().getSimpleName() + "-onUserLogout");
			setCurrentUser(null);
			setPropInt("MINOR_STATUS", 102);
			resetCommonProp();
			logoutDone(0);
			saveClientLog("func", "LoginCallback.onLogout", "step", "logout_done", "unisdk_code", String.valueOf(0),
					"raw_code", "100", "raw_msg", "logout");
		}

		@Override
		public void onRealNameChanged(int data) {
			UniSdkUtils.i(TAG, "onRealNameChanged:" + data);
			updateRealNameStatus(false, data == 2);
			saveClientLog("func", "onRealNameChanged", "step", "on_realname_changed", "unisdk_code",
					"0", "raw_code", String.valueOf(data));
		}
	}

	/**
	 * A successful bind reuses didBind, so the game sees loginDone(13). A failed bind is only
	 * logged and does not call loginDone.
	 */
	private class SingleBindCallback implements BindCallback {
		@Override
		public void onBindSuccess(final User user) {
			UniSdkUtils.i(TAG, this.getClass().getSimpleName() + ": " + user);
			if(user != null) {
				String msg = String.format(Locale.US, this.getClass().getSimpleName()
						+ "-onBindSuccess, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, msg);
				setCurrentUser(user);
			}

			didBind(user);
		}

		@Override
		public void onFailure(int code, String msg) {
			UniSdkUtils.w(TAG, String.format(Locale.US, this.getClass().getSimpleName()
					+ "-onFailure, code=%d, msg=%s", code, msg));
			saveClientLog("func", "BindCallback.onFailure", "step", "bind_done", "unisdk_code", String.valueOf(10),
					"raw_code", String.valueOf(code), "raw_msg", msg);
		}

		@Override
		public void onUserLogout() {
			UniSdkUtils.i(TAG, this.getClass().getSimpleName() + "-onUserLogout");
			setCurrentUser(null);
			resetCommonProp();
			logoutDone(0);
			saveClientLog("func", "BindCallback.onUserLogout", "step", "bind_done", "unisdk_code", String.valueOf(10),
					"raw_code", "100", "raw_msg", "logout");
		}
	}

	/**
	 * A successful unbind also ends in didBind and loginDone(13), with bound-type props rebuilt
	 * from the returned user. A failure is only logged.
	 */
	private class UniUnbindCallback implements UnBindCallback {
		@Override
		public void onSuccess(User user) {
			UniSdkUtils.i(TAG, "UnBindCallback-onSuccess: " + user);
			if(user != null) {
				String msg = String.format(Locale.US,
						"UnBindCallback-onSuccess, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, msg);
				setCurrentUser(user);
			}
			didBind(user);
		}

		@Override
		public void onFailure(int code, String msg) {
			UniSdkUtils.w(TAG, String.format(Locale.US, "UnBindCallback-onFailure, code=%d, msg=%s", code, msg));
			saveClientLog("func", "UnBindCallback.onFailure", "step", "unbind_done", "raw_code", String.valueOf(code), "raw_msg", msg);
		}

		@Override
		public void onLogout() {
			UniSdkUtils.w(TAG, "onLogout");
			setCurrentUser(null);
			resetCommonProp();
			logoutDone(0);
			saveClientLog("func", "UniUnbindCallback.onLogout", "step", "unbind_done", "unisdk_code", String.valueOf(0),
					"raw_code", "100", "raw_msg", "logout");
		}
	}

	/**
	 * An empty name falls back to the AUTH_CHANNEL prop, defaulting to "guest". "native" is
	 * treated like "google" (3), and any unlisted name gives 0.
	 */
	private int getLoginType(String authChannel) {
		if (TextUtils.isEmpty(authChannel)) {
			authChannel = getPropStr("AUTH_CHANNEL", "guest");
		}
		int loginType = 0;
		if ("google".equals(authChannel)||"native".equals(authChannel)){
			loginType = 3;
		} else if ("facebook".equals(authChannel)) {
			loginType = 4;
		} else if ("twitter".equals(authChannel)) {
			loginType = 5;
		} else if ("line".equals(authChannel)) {
			loginType = 9;
		} else if ("wechat".equals(authChannel)) {
			loginType = 14;
		} else if ("mobile".equals(authChannel)) {
			loginType = 20;
		} else if ("qq".equals(authChannel)) {
			loginType = 19;
		} else if ("guest".equals(authChannel)) {
			loginType = 1;
		}
		return loginType;
	}

	/**
	 * Bound types are stored both as converted UniSDK codes and as names. For example, bound types
	 * [1,3] with login type 3 give BOUND_TYPES "2,5", BOUND_TYPES_NAME "guest,google", mLoginType
	 * 5 and name "google".
	 */
	private void setLoginType(final User user) {
		mBoundTypes = new int[user.boundTypes.length];
		mBoundTypeNames = new String[user.boundTypes.length];
		for (int i = 0; i != user.boundTypes.length; ++i) {
			mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
			mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
		}
		mLoginType = getUniAuthType(user.loginType);
		mLoginTypeName = getUniAuthTypeName(user.loginType);

		StringBuilder strBuilder = new StringBuilder();
		for (int loginType : mBoundTypes) {
			if (strBuilder.length() > 0) {
				strBuilder.append(",");
			}
			strBuilder.append(loginType);
		}
		// A missing or empty security email is stored as SECURITY_EMAIL_SET 0 with an empty
		// SECURITY_EMAIL, so stale values from an earlier user are overwritten.
		if (TextUtils.isEmpty(user.securityEmail)) {
			setPropInt("SECURITY_EMAIL_SET", 0);
			setPropStr("SECURITY_EMAIL", "");
		} else {
			setPropInt("SECURITY_EMAIL_SET", 1);
			setPropStr("SECURITY_EMAIL", user.securityEmail);
		}
		setPropStr("BOUND_TYPES", strBuilder.toString());

		strBuilder = new StringBuilder();
		for (String typeName : mBoundTypeNames) {
			if (strBuilder.length() > 0) {
				strBuilder.append(",");
			}
			strBuilder.append(typeName);
		}
		setPropStr("BOUND_TYPES_NAME", strBuilder.toString());
	}

	/**
	 * Returns false before the first setLoginType; the comparison is exact and case-sensitive.
	 */
	private boolean hasAuthTypeName(final String name) {
		if (mBoundTypeNames == null) {
			return false;
		}
		for (String typeName : mBoundTypeNames) {
			if (typeName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private boolean is3rdLibValid(int type) {
		return true;
	}

	// Noah登录类型转换为UniSDK的登录类型
	private int getUniAuthType(int loginType) {
		switch (loginType) {
			case 1:
				return 2;
			case 3:
				return 5;
			case 4:
				return 4;
			case 5:
				return 14;
			case 9:
				return 18;
			case 14:
				return 8;
			case 20:
				return 6;
			case 19:
				return 7;
			case 21:
				return AUTH_LOGIN_TYPE_NOAH;
			default:
				return 0;
		}
	}

	// Noah登录类型转换为UniSDK的登录渠道名
	private String getUniAuthTypeName(int loginType) {
		switch (loginType) {
			case 1:
				return "guest";
			case 3:
				return "google";
			case 4:
				return "facebook";
			case 5:
				return "twitter";
			case 9:
				return "line";
			case 14:
				return "wechat";
			case 20:
				return "mobile";
			case 19:
				return "qq";
			case 21:
				return NT_AUTH_NAME_LOGIN_TYPE_NOAH;
			default:
				return "unlogin";
		}
	}

	@Override
	public void share(ShareInfo info) {
		UniSdkUtils.i(TAG, "share: " +  ShareInfo.obj2JsonStr(info));
		// Each group of share channel numbers goes to one packaged SDK. A channel outside these
		// groups, or a missing SDK, only logs a warning.
		int channel = info.getShareChannel();
		switch(channel) {
			case 111:
			case 202:
			case 306:
				if (loginSdkInstMap.containsKey(TWITTER)) {
					loginSdkInstMap.get(TWITTER).share(info);
				} else {
					UniSdkUtils.w(TAG,"没有打包twitter sdk");
				}
				break;
			case 114:
				if (loginSdkInstMap.containsKey(LINE)) {
					loginSdkInstMap.get(LINE).share(info);
				} else {
					UniSdkUtils.w(TAG,"没有打包line sdk");
				}
				break;
			case 108:
			case 115:
			case 116:
			case 307:
				if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
					loginSdkInstMap.get(FACEBOOK_SDK).share(info);
				} else {
					UniSdkUtils.w(TAG,"没有打包facebook sdk");
				}
				break;
			default:
				UniSdkUtils.w(TAG,"没有设置分享渠道：shareInfo.setShareChannel");
				break;
		}
	}



	@Override
	public void displayLeaderboard(String title) {
		if(loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayLeaderboard(title);
		}
	}

	@Override
	public void displayAchievement() {
		if(loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayAchievement();
		}
	}

	@Override
	public void updateAchievement(String title, int amount) {
		if(loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateAchievement(title,amount);
		}
	}

	@Override
	public void updateEvent(String title, int amount) {
		if(loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateEvent(title,amount);
		}
	}

	@Override
	public void displayQuests(int[] statuses) {
		if(loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayQuests(statuses);
		}
	}

	@Override
	public void queryFriendList() {
		UniSdkUtils.d(TAG, "queryFriendList");
		getPropStr("AUTH_CHANNEL", "facebook");
		if(loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG,"fb queryFriendList");
			loginSdkInstMap.get(FACEBOOK_SDK).queryFriendList();
		}
	}

	@Override
	public void queryFriendListInGame() {
		UniSdkUtils.d(TAG, "queryFriendListInGame");
		getPropStr("AUTH_CHANNEL", "facebook");
		if(loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG,"fb queryFriendListInGame");
			loginSdkInstMap.get(FACEBOOK_SDK).queryFriendListInGame();
		}
	}

	@Override
	public void queryMyAccount() {
		UniSdkUtils.d(TAG, "queryMyAccount");
		getPropStr("AUTH_CHANNEL", "facebook");
		if(loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG,"fb queryMyAccount");
			loginSdkInstMap.get(FACEBOOK_SDK).queryMyAccount();
		}
	}

	@Override
	public void queryAvailablesInvitees(){
		if(loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			loginSdkInstMap.get(FACEBOOK_SDK).queryAvailablesInvitees();
		}
	}

	@Override
	public boolean hasPlatform(String channel) {
		boolean result = false;
		if(loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			result = loginSdkInstMap.get(FACEBOOK_SDK).hasPlatform(channel);
		}
		if(loginSdkInstMap.containsKey(TWITTER)) {
			result = result || loginSdkInstMap.get(TWITTER).hasPlatform(channel);
		}
		return result;
	}

	/**
	 * Arguments are read as key/value pairs, and an odd trailing key is ignored. For example,
	 * ("func","init","step") logs {"func":"init"}. Any failure while logging is caught and only
	 * warned about.
	 */
	private void saveClientLog(String ... args) {
		JSONObject jo = new JSONObject();
		try {
			if (args != null && 1 < args.length) {
				for (int i = 0; i < args.length - 1; i+=2) {
					jo.putOpt(args[i], args[i + 1]);
				}
			}
			super.saveClientLog(null, jo.toString());
		} catch (Throwable e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	private void updateAgeTipsPosition(final JSONObject jsonObject) {
		final int xGravity = jsonObject.optInt("xGravity", 0);
		final int yGravity = jsonObject.optInt("yGravity", 0);
		final int xOffset = jsonObject.optInt("xOffset", 0);
		final int yOffset = jsonObject.optInt("yOffset", 0);
		UniSdkUtils.d(TAG, String.format(Locale.US,
				"updateAgeTipsPosition: xGravity=%d, yGravity=%d, xOffset=%d, yOffset=%d",
				xGravity, yGravity, xOffset, yOffset
		));
		// The position is applied only when both gravities are positive, so a request without them
		// leaves it unchanged.
		if (xGravity > 0 && yGravity > 0) {
			GameOptions.updateAgeTipsIconPosition(xGravity, yGravity, xOffset, yOffset);
		}
		final int width = jsonObject.optInt("width", -1);
		final int height = jsonObject.optInt("height", -1);
		UniSdkUtils.d(TAG, String.format(Locale.US,
				"updateAgeTipsPosition: width=%d, height=%d",
				width, height
		));
		// The defaults of -1 skip the size update; 0 is accepted, so width 0 and height 0 are
		// applied.
		if (width >=0 && height >= 0) {
			GameOptions.updateAgeTipsIconSize(width, height);
		}
	}

	/**
	 * Notifies the framework with a roleQuit request; setCurrentUser calls this whenever the
	 * account changes or is cleared.
	 */
	public void clientQuit() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("methodId","roleQuit");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		SDKManager.getInstance().extendFunc(jsonObject.toString());
	}

	@Override
	protected boolean showAASDialog(final String msg, final String ageTips) {
		if (!sdkInstMap.containsKey("channel_aas")) {
			return false;
		}
		try {
			return showAASDialogImpl(msg, ageTips);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean showAASDialogImpl(final String msg, final String ageTips) {
		// Title and button text come from the unisdk_alert_dialog_* string resources, looked up by
		// name at runtime.
		final String tileStr = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
		final String posButtonTxt = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));

		final AntiAddiction aas = AntiAddiction.getInstance();
		return aas.showAASDialog(tileStr, msg, new NtSdkTagParser.OnSpanClickListener() {
			// Clicking an FF rule link opens a second dialog showing ageTips; an empty value only
			// logs.
			protected void onFFRulesClicked(final String ff) {
				if (TextUtils.isEmpty(ff)) {
					UniSdkUtils.d(TAG, "aasFfRule empty");
				} else {
					String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_info", "string"));
					aas.showAASDialog(title, ageTips, null, posButtonTxt, null, null, null);
				}
			}

			@Override
			protected void onUrsRealnameClicked(String url) {
				super.onUrsRealnameClicked(url);
			}
		}, posButtonTxt, new DialogInterface.OnClickListener() {
			// The positive button's listener does nothing itself.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, null, null);
	}
}
