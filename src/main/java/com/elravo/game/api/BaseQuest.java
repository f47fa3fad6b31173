/*
 * Base for the SDK's JSON API requests: it builds the shared headers, query parameters and URL,
 * checks each response's code field, and only then hands the body to a subclass's decode.
 * prepareFetch fills the device field from storage or, when no device ID is stored, fetches one
 * with the nested DeviceIdQuest and saves it. Subclasses read device.userId in their own
 * parameters, so they depend on prepareFetch having run. Error responses pass through handleError,
 * which subclasses may override, before an ApiCallException is thrown. Locale, time zone, app
 * version and client ID are read afresh from SdkContext and the platform on every build.
 */
package com.elravo.game.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.core.model.AlertType;
import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.model.Request;
import com.elravo.core.model.ServerCode;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.core.security.UDIDLib;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.sdk.ngplugin.PluginManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseQuest<T> extends Request<T> {

    /**
     * Relative endpoint path, appended to the configured host by getUrl.
     */
    protected String path;

    /**
     * Device record set by prepareFetch; its userId is the server-issued device ID that subclasses
     * send as device_id.
     */
    protected UserRecord device;

    public BaseQuest(String path) {
        this.path = path;
    }

    /**
     * Turns a successful body into the result type; parseResponse calls it only after the code
     * check passes.
     */
    protected abstract T decode(UrlResponse response);

    @Override
    public HashMap<String, String> createHeaders() {
        HashMap headers = new HashMap();

        headers.put("Content-loginType", "application/x-www-form-urlencoded");

        // Accept-Language comes from the default locale, lower-cased, e.g. en_US gives "en-us".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        String lang = language.trim().toLowerCase();
        String countryCode = country.trim().toLowerCase();

        // Either part missing, such as a language-only locale "fr" with no country, falls back to
        // the whole pair "zh-cn", not just the missing half.
        if (lang.equals("") || countryCode.equals("")) {//如果有一个为"",则在headers里指定语言
            lang = "zh";
            countryCode = "cn";
        }

        String acceptLanguage = lang + "-" + countryCode;
        headers.put("Accept-Language", acceptLanguage);

        try {
            String model = Build.MODEL;
            String version = String.valueOf(Build.VERSION.SDK_INT);
            String application = SdkContext.getInstance().getAppInfo().getPackageName();
            String appVersion = SdkContext.getInstance().getAppInfo().getVersion();
            // Example shape: "<package>/<appVersion> NoahGame/a1.4.0 (<model>;<sdkInt>)", with the
            // model cut to its first 50 characters.
            String ua = application + "/" + appVersion
                    + " " + "NoahGame" + "/" + "a1.4.0"
                    + " " + "(" + (model.length() > 50 ? model.substring(0, 50) : model) + ";" + version + ")";
            headers.put("User-agent", ua);
        } catch (Exception ignored) {
            headers.put("User-agent", "NoahGame/a1.4.0");
        }

        return headers;
    }

    @Override
    public ArrayList<KeyValuePair> createQueries() {
        // Query parameters sent with every request from this class and its subclasses; optional
        // ones are added only when non-empty.
        ArrayList<KeyValuePair> queries = new ArrayList();

        String gameId = SdkContext.getInstance().getGameId();
        queries.add(new KeyValuePair("game_id", gameId));

        queries.add(new KeyValuePair("cp", "a"));
        boolean debugEnable = SdkContext.getInstance().debugEnabled;
        int debughMode = debugEnable ? 1 : 0;
        queries.add(new KeyValuePair("debug_mode", "" + debughMode));
        queries.add(new KeyValuePair("cv", "1.4.0"));

        String appVersion = SdkContext.getInstance().getAppInfo().getVersion();
        if (!TextUtils.isEmpty(appVersion)) {
            queries.add(new KeyValuePair("gv", appVersion));
        }

        int appVersionCode = SdkContext.getInstance().getAppInfo().getVersionCode();
        // Built by concatenating the integer, so it holds a decimal string such as "42".
        String gvId = "" + appVersionCode;
        if (!TextUtils.isEmpty(gvId)) {
            queries.add(new KeyValuePair("gv_id", gvId));
        }

        String deviceTimeZone = TimeZone.getDefault().getID();
        if (!TextUtils.isEmpty(deviceTimeZone)) {
            queries.add(new KeyValuePair("time_zone", deviceTimeZone));
        }
        //时区偏移的秒数
        int rawOffset = TimeZone.getDefault().getRawOffset();//获取当前时区与GMT时区的时间偏移量
        // Offset in seconds, e.g. a zone at UTC+8 has a raw offset of 28800000 ms and is sent as
        // 28800; the raw offset leaves out daylight saving.
        queries.add(new KeyValuePair("time_offset", String.valueOf(rawOffset / 1000)));
        queries.add(new KeyValuePair("lang", SdkContext.getInstance().getCurrentLanguage().getLanguageRegion()));

        SdkContext sdkContext = SdkContext.getInstance();
        String appChannel;
        // With no game options configured the channel stays empty and the parameter is left out.
        if (sdkContext.gameOptions != null) {
            appChannel = sdkContext.gameOptions.appChannel;
        } else {
            appChannel = "";
        }
        if (!TextUtils.isEmpty(appChannel)) {
            queries.add(new KeyValuePair("app_channel", appChannel));
        }

        String clientId = SdkContext.getInstance().getUdid();

        Context context = SdkContext.getInstance().appContext;
        // Prefers the SDK's stored UDID and only computes a device ID from the context when that
        // is empty.
        if (TextUtils.isEmpty(clientId)) {
            clientId = UDIDLib.getDeviceId(context);
        }
        queries.add(new KeyValuePair("ci", clientId));

        return queries;
    }

    @Override
    protected ApiError getNetWorkError() {
        // Error used when the network call itself fails: code 10004 with a localized message from
        // the plugin's resources.
        return new ApiError(10004, PluginManager.getInstance("NoahGame").getString(SdkContext.getInstance().appContext, R.string.noah_game__login_fetch_config_network_error));
    }

    @Override
    public String getUrl() {
        String baseUrl = SdkContext.getSettings().host;
        // Drops one trailing slash so joining with a path that starts with "/" gives a single
        // slash between them.
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + path;
    }

    /**
     * Parses the body as a JSON object and checks its "code": a missing or 0 code lets decode run;
     * any other code becomes an ApiError that is handled and thrown.
     */
    @Override
    public T parseResponse(UrlResponse response) {
        ApiError error = new ApiError();

        try {
            JSONTokener tokener = new JSONTokener(new String(response.content));
            JSONObject jsonObject = (JSONObject) tokener.nextValue();

            // Account types bound to the user are collected so that error objects can carry them
            // to the caller.
            JSONArray types = jsonObject.optJSONArray("bound_account_types");
            ArrayList<Integer> loginTypeInt = new ArrayList();
            if (types != null) {
                for (int i = 0, total = types.length(); i < total; ++i) {
                    Integer type = types.getInt(i);
                    loginTypeInt.add(type);
                }
            }

            int code = jsonObject.optInt("code", 0);
            if (code != 0) {
                // The server's code is mapped to the SDK's API code; the raw server code is kept
                // alongside it in the ApiError.
                int apiCode = ServerCode.covertApiErrorCode(code);
                String message = jsonObject.optString("msg");
                AlertType alertType = AlertType.convert(jsonObject.optInt("alert_type", -1));
                String verifyUrl = jsonObject.optString("verify_url");

                error = new ApiError(apiCode, message, code, alertType, verifyUrl, loginTypeInt);
                // Local state is cleaned up before the exception leaves, so the caller sees the
                // stores already updated.
                handleError(error);

                throw new ApiCallException(error);
            }
        } catch (ClassCastException | JSONException | NumberFormatException e) {
            error.setCode(10001);
            throw new ApiCallException(error);
        }

        return decode(response);
    }

    @Override
    public void prepareFetch() {
        if (device == null || TextUtils.isEmpty(device.userId)) {
            UserRecord deviceInfo = StoreManager.getInstance().loadUserInfo();
            // No stored record yet: start from an empty one so the ID lookup below runs.
            if (deviceInfo == null) {
                deviceInfo = new UserRecord("");
            }

            if (TextUtils.isEmpty(deviceInfo.userId)) {
                DeviceIdQuest idQuest = new DeviceIdQuest();
                String clientId = idQuest.fetch();
                AlerterLog.debug("fetchDevice--> network devid:" + deviceInfo.userId);
                deviceInfo.userId = clientId;

                StoreManager storeManager = StoreManager.getInstance();
                // The store is set up before its userCache is used to save the new device.
                storeManager.ensureStore(1);
                storeManager.userCache.saveDevice(deviceInfo);
            }

            device = deviceInfo;
        }
    }

    /**
     * Default error handling: a code for which ServerCode.isDeviceValid returns true clears the
     * user info and then reloads the last account; a logout error only reloads the last account;
     * any other error only clears accounts when the account does not exist.
     */
    protected void handleError(ApiError error) {
        if (ServerCode.isDeviceValid(error.getApiCode())) {
            StoreManager.getInstance().clearUserInfo();
        } else if (!error.isLogout()) {
            if (error.isAccountNotExist()) {
                StoreManager.getInstance().clearAccounts();
            }
            return;
        }
        StoreManager.getInstance().loadLastAccount();
    }

    /**
     * Registers the device with the server by POSTing device details and returns the issued device
     * ID.
     */
    public static final class DeviceIdQuest extends BaseQuest<String> {

        /**
         * Constant values sent in the request body; emptyValue replaces null build fields.
         */
        private final String systemName = "Android";
        private final String mobileType = "mobile";
        private final String tabletType = "tablet";
        private final String emptyValue = "";

        public DeviceIdQuest() {
            super("/api/devices/init");
        }

        // true when the device reports a baseband or RIL implementation
        private static boolean isPhone() {
            String prop = "gsm.version.baseband";
            String defV = "";
            String value1 = "";
            String value2 = "";
            try {
                Class cal = Class.forName("android.os.SystemProperties");
                Method method = cal.getMethod("get", String.class, String.class);
                value1 = (String) method.invoke(null, prop, defV);

                prop = "gsm.version.ril-impl";
                value2 = (String) method.invoke(null, prop, defV);

            } catch (SecurityException | NoSuchMethodException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // Any reflection failure counts as not a phone, which makes the device report as a
                // tablet.
                return false;
            }
            return !value1.trim().equals("") || !value2.trim().equals("");
        }

        /**
         * Reads device.id from the body; a missing key or bad JSON is logged and turned into an
         * ApiCallException with a default error.
         */
        private static String parseDeviceId(UrlResponse response) {
            try {
                return new JSONObject(new String(response.content)).getJSONObject("device").getString("id");
            } catch (JSONException e) {
                AlerterLog.logException(e);
                throw new ApiCallException(new ApiError());
            }
        }

        @Override
        public final UrlMethod getMethod() {
            return UrlMethod.POST;
        }

        @Override
        protected final String decode(UrlResponse response) {
            return parseDeviceId(response);
        }

        @Override
        public final ArrayList<KeyValuePair> createData() {
            Context context = SdkContext.getInstance().appContext;
            ArrayList<KeyValuePair> params = new ArrayList<>();

            String deviceBrand = Build.BRAND;
            if (deviceBrand == null) {
                deviceBrand = emptyValue;
            }
            params.add(new KeyValuePair("device_brand", deviceBrand));

            String deviceName = Build.MODEL;
            if (deviceName == null) {
                deviceName = emptyValue;
            }
            params.add(new KeyValuePair("device_name", deviceName));

            // Masking keeps only the screen size class bits of the layout.
            int screenLayout = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;

            // Reported as tablet when the size class is large or larger, or when no telephony
            // properties exist; e.g. a normal-size screen without a baseband still reports tablet.
            boolean isTablet = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            String deviceType = mobileType;
            if (isTablet || !isPhone()) {
                deviceType = tabletType;
            }
            params.add(new KeyValuePair("device_type", deviceType));

            if (Build.MODEL != null) {
                // The deviceType variable is reused here to hold the model name for device_model.
                deviceType = Build.MODEL;
            } else {
                deviceType = emptyValue;
            }
            params.add(new KeyValuePair("device_model", deviceType));

            params.add(new KeyValuePair("system_name", systemName));

            // Same client ID rule as the ci query: stored UDID first, computed device ID
            // otherwise.
            String cid = SdkContext.getInstance().getUdid();

            if (TextUtils.isEmpty(cid)) {
                cid = UDIDLib.getDeviceId(context);
            }

            params.add(new KeyValuePair("uuid", cid));

            params.add(new KeyValuePair("system_version", Build.VERSION.RELEASE));

            return params;
        }

        @Override
        public final void prepareFetch() {
        }
    }

}
