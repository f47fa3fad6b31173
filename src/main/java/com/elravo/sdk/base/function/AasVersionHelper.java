/*
 * Decodes a Base64 string as UTF-8 JSON and stores its aas_version value in the
 * JF_LOGIN_AAS_VERSION property.
 */
package com.elravo.sdk.base.function;

import android.text.TextUtils;
import android.util.Base64;

import com.elravo.sdk.base.SdkMgr;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AasVersionHelper {

    public static void storeAasVersion(String base64Str) {
        try {
            // Empty input, empty decoded text or an empty aas_version each return early and leave
            // the stored property unchanged.
            if (TextUtils.isEmpty(base64Str)) {
                return;
            }
            String decodeStr = new String(Base64.decode(base64Str, Base64.DEFAULT), "UTF-8");
            if (TextUtils.isEmpty(decodeStr)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(decodeStr);
            String aasVersion = jsonObject.optString("aas_version");
            if (TextUtils.isEmpty(aasVersion)) {
                return;
            }
            SdkMgr.getInst().setPropStr("JF_LOGIN_AAS_VERSION", aasVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
