/*
 * Builds a URL with a query string for the migrate-code generate endpoint from a device record,
 * without sending it. The private constructor fixes the scene and endpoint path and picks the base
 * URL. The static helpers create an instance and return buildQueryUrl. The query carries the
 * device id merged with the base request's queries.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.core.network.Utils;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.UserRecord;

import java.util.ArrayList;

public final class DeviceMigrateCodeRequest extends ApiRequest {
    private String targetUrl;
    private DeviceMigrateCodeRequest(final FlowScene scene, final UserRecord device, final String targetUrl) {
        super(scene, device, "/user_center/migrate_code/generate", null);
        // An empty or null targetUrl falls back to getUrl, the settings host joined with the
        // endpoint path passed to super, so generateCode always targets the default endpoint.
        if (TextUtils.isEmpty(targetUrl)) {
        this.targetUrl = this.getUrl();
        } else {
        this.targetUrl = targetUrl;
        }
    }

    @Override
    protected final Object decode(final UrlResponse response) {
        return null;
    }

    @Override
    public final String buildQueryUrl() {
        final ArrayList<KeyValuePair> queries = this.createQueries();
        final ArrayList<KeyValuePair> data = this.createData();
        // Device data comes first and the base queries are appended after it; if createQueries
        // yields null, only the device data is encoded.
        if (data != null && queries != null) {
            data.addAll(queries);
        }

        final String qs = Utils.encodeQs(data);
        // With no device and no queries the encoded string is empty, and the method returns null
        // instead of a URL with a bare "?".
        if (TextUtils.isEmpty(qs)) {
            return null;
        }

        String url = this.targetUrl;
        // For a target T and an encoded string Q, the result is "T?Q".
        url = url + "?" + qs;
        return url;
    }

    public static String generateCode(final UserRecord device) {
        return new DeviceMigrateCodeRequest(FlowScene.INHERIT_LOGIN,device, null).buildQueryUrl();
    }

    public static String generateCodeFrom(final UserRecord device, final String targetUrl) {
        // An empty target is rejected here instead of falling back to the default endpoint as the
        // constructor would.
        if (TextUtils.isEmpty(targetUrl)) {
        return null;
        }
        return new DeviceMigrateCodeRequest(FlowScene.INHERIT_LOGIN,device, targetUrl).buildQueryUrl();
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        final ArrayList<KeyValuePair> data = new ArrayList<KeyValuePair>();
        // A null device yields an empty list.
        if (this.device != null) {
            data.add(new KeyValuePair("device_id", this.device.userId));
        }
        return data;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public final String getUrl() {
        return SdkContext.getSettings().host + this.path;
    }
}
