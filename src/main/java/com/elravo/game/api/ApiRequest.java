/*
 * Builds full GET URLs by encoding request data and queries into one query string and appending it
 * to a resolved address. The static buildUrl is the entry point: it rejects an empty path, creates
 * a request and calls buildQueryUrl. buildQueryUrl merges createData with createQueries, encodes
 * them and joins the result to getUrl. getUrl uses an absolute path as it is and prefixes any
 * other path with the configured host.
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

/**
 * Each field is set once in the constructor; device, scene and originUserId may be null, and
 * createData then leaves out the matching parameter.
 */
public class ApiRequest extends BaseQuest {
    protected final UserRecord device;
    protected final FlowScene scene;
    protected final String path;
    protected final String originUserId;

    /**
     * 创建获取Url的Request
     *
     * @param scene        Session对象
     * @param device       设备对象
     * @param path         地址
     * @param originUserId 父账号
     */
    public ApiRequest(final FlowScene scene, final UserRecord device, final String path,
                      final String originUserId) {
        super(path);
        this.device = device;
        this.scene = scene;
        this.path = path;
        this.originUserId = originUserId;
    }

    /**
     * Returns null for a null or empty path before any request is built, so getUrl never sees a
     * null path on this route.
     */
    public static String buildUrl(final FlowScene scene, final UserRecord device, final String path,
                                  final String originUserId) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final ApiRequest request = new ApiRequest(scene, device, path, originUserId);
        return request.buildQueryUrl();
    }

    @Override
    protected Object decode(final UrlResponse response) {
        return null;
    }

    public String buildQueryUrl() {
        final ArrayList<KeyValuePair> queries = createQueries();
        final ArrayList<KeyValuePair> postData = createData();
        // Query pairs are appended after the data pairs only when both lists exist; if
        // createQueries returns null, only the data pairs are encoded.
        if (postData != null && queries != null) {
            postData.addAll(queries);
        }

        final String qs = Utils.encodeQs(postData);
        // When encoding yields nothing, the method returns null rather than a URL that ends in a
        // bare "?".
        if (TextUtils.isEmpty(qs)) {
            return null;
        }

        StringBuilder strb = new StringBuilder();
        strb.append(getUrl());
        strb.append("?");
        strb.append(qs);
        return strb.toString();
    }

    @Override
    public ArrayList<KeyValuePair> createData() {
        final ArrayList<KeyValuePair> data = new ArrayList<KeyValuePair>();
        // Each parameter is added only when its source object exists and its value is non-empty,
        // so a request with no device, scene or origin user contributes no data pairs.
        if (device != null && !TextUtils.isEmpty(device.userId)) {
            data.add(new KeyValuePair("device_id", device.userId));
        }
        if (scene != null && !TextUtils.isEmpty(scene.tag)) {
            data.add(new KeyValuePair("scene", scene.tag));
        }
        if (!TextUtils.isEmpty(originUserId)) {
            data.add(new KeyValuePair("origin_user_id", originUserId));
        }

        return data;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    @Override
    public String getUrl() {
        // Absolute URLs are used as they are. Anything else is appended to host, e.g. "/api/x"
        // becomes host + "/api/x". path must be non-null here.
        if (path.startsWith("https://") || path.startsWith("http://")) {
            return path;
        }
        // relative paths are resolved against the current API host
        return SdkContext.getSettings().host + path;
    }

}
