/*
 * Supplies the shared behavior of the floating-window API requests: a POST to the configured base
 * URL plus path, form or JSON headers with locale and user agent, and a common set of fields.
 * parseResponse first checks the JSON body for a nonzero code and throws ApiCallException; only
 * then does the subclass parse the payload through parseData. createQueries collects whatever
 * addParams adds, so subclasses extend addParams to send their own fields alongside the common
 * ones.
 */
package com.elravo.suspension.floating;

import android.os.Build;

import com.elravo.core.model.AlertType;
import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.model.Request;
import com.elravo.core.model.ServerCode;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.crypto.SuspensionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseRequest<T> extends Request<T> {
    protected String path;

    protected abstract T parseData(UrlResponse response);

    public BaseRequest(String path) {
        this.path = path;
    }

    @Override
    public ArrayList<KeyValuePair> createData() {
        return new ArrayList<KeyValuePair>();
    }

    @Override
    public HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type",
                this.isJSON() ? "application/json" : "application/x-www-form-urlencoded");

        Locale locale = Locale.getDefault();
        String esl = locale.getLanguage();
        String esc = locale.getCountry();

        esl = esl.trim().toLowerCase();
        esc = esc.trim().toLowerCase();

        // Falls back to zh-cn when either part is blank, so a locale with language "en" and no
        // country sends "zh-cn", while en_US sends "en-us".
        if (esl.equals("") || esc.equals("")) {
            esl = "zh";
            esc = "cn";
        }

        String acceptLanguage = esl + "-" + esc;
        headers.put("Accept-Language", acceptLanguage);
        try {
            String model = Build.MODEL;
            String osVer = String.valueOf(Build.VERSION.SDK_INT);

            // Builds "package/versionCode Suspension/a1.0.0 (model;sdk)", e.g. "pkg/12
            // Suspension/a1.0.0 (MODEL;34)", with the model cut to 50 characters; if reading the
            // app info throws, only the Suspension part is sent.
            String originAgent =
                    Config.getInstance().getAppInfo().packageName + "/" + Config.getInstance().getAppInfo().versionCode;
            String suAgent = "Suspension" + "/" + "a1.0.0";
            String sysAgent = "(" + (model.length() > 50 ? model.substring(0, 50) : model) + ";" + osVer + ")";
            String userAgent = originAgent + " " + suAgent + " " + sysAgent;
            headers.put("User-Agent", userAgent);
        } catch (Exception ex) {
            SuspensionLog.logError(ex);
            headers.put("User-Agent", "Suspension" + "/" + "a1.0.0");
        }
        return headers;
    }

    @Override
    public void prepareFetch() {
    }

    @Override
    public String getUrl() {
        return Config.getInstance().getUrl() + path;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public ArrayList<KeyValuePair> createQueries() {
        ArrayList<KeyValuePair> fields = new ArrayList<KeyValuePair>();
        this.addParams(fields);
        return fields;
    }

    @Override
    public T parseResponse(UrlResponse response) {
        ApiError error = new ApiError();
        try {
            // The body must be a JSON object; any other top-level value causes a
            // ClassCastException, which, like malformed JSON, becomes an ApiCallException with
            // code 10001.
            JSONObject json = (JSONObject) (new JSONTokener(new String(response.content))).nextValue();

            JSONArray accountTypes = json.optJSONArray("bound_account_types");
            ArrayList<Integer> types = new ArrayList<Integer>();
            if (null != accountTypes) {
                for (int i = 0; i < accountTypes.length(); ++i) {
                    types.add(accountTypes.getInt(i));
                }
            }

            // A missing code counts as 0, meaning success; any other value is mapped to a local
            // error code and thrown along with the message, the alert type (default -1), the
            // verify URL and the bound account types.
            int appserveCode = json.optInt("code", 0);
            if (appserveCode != 0) {
                int localErrCode = ServerCode.covertApiErrorCode(appserveCode);
                error = new ApiError(localErrCode, json.optString("msg"),
                        appserveCode, AlertType.convert(json.optInt("alert_type", -1)),
                        json.optString("verify_url"), types);
                throw new ApiCallException(error);
            }
        } catch (ClassCastException | NumberFormatException | JSONException ex) {
            error.setCode(10001);
            throw new ApiCallException(error);
        }
        // Reached only when the body parsed and carried code 0, so parseData never sees error
        // responses.
        return this.parseData(response);
    }

    /**
     * Adds the fields every request carries, read from Config at call time; lang joins language
     * and region with an underscore, e.g. zh and CN give zh_CN.
     */
    public void addParams(ArrayList<KeyValuePair> fields) {
        fields.add(new KeyValuePair("game_id", Config.getInstance().getGameId()));
        fields.add(new KeyValuePair("cp", "a"));
        fields.add(new KeyValuePair("cv", "1.0.0"));
        fields.add(new KeyValuePair("ci", Config.getInstance().getUdid()));
        fields.add(new KeyValuePair("gv", Config.getInstance().getAppInfo().versionName));
        fields.add(new KeyValuePair("gv_id", Config.getInstance().getAppInfo().versionCode));
        fields.add(new KeyValuePair("debug_mode", Config.getInstance().getDebugMode()));
        fields.add(new KeyValuePair("app_channel", Config.getInstance().getAppChannel()));
        String lang = Config.getInstance().getLanguage() + "_" + Config.getInstance().getRegion();
        fields.add(new KeyValuePair("lang", lang));
    }
}
