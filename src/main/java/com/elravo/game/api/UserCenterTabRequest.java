/*
 * Fetches the user center tab configuration with a GET and parses the "user_center.tab" array into
 * a UiItemList. Each entry goes through MenuItem.parse together with the list's items, and the
 * labels of the parsed items are collected. Parsing also drains the runtime config's log list:
 * each non-empty entry that is not already in BitmapCache's failed set is queued there. The
 * queries add a write-permission flag and the device id, and they add credentials only when the
 * user has its required fields.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.GameUtils;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.BitmapCache;
import com.elravo.game.store.MemoryCacheCallback;
import com.elravo.game.ui.scene.MenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The request to get the UserCenter configuration</p>
 */
public final class UserCenterTabRequest extends CallbackQuest {

    /**
     * May be null, in which case no user id or token is sent.
     */
    LoginInfo user;

    /**
     * 创建请求UserCenter配置的Request
     *
     * @param user 用户对象
     * @see UiItemList
     */
    public UserCenterTabRequest(final LoginInfo user) {
        super("/api/games/user_center/tab_config");
        this.user = user;
    }

    private static UiItemList parseTabs(final UrlResponse response) {
        final String raw = new String(response.content);
        try {
            final JSONObject data = new JSONObject(raw);
            // A missing "user_center" object throws and ends as an ApiCallException, while a
            // missing "tab" array gives an empty list.
            final JSONArray info = data.getJSONObject("user_center").optJSONArray("tab");
            final UiItemList tabs = new UiItemList();
            if (info != null) {
                for (int i = 0, count = info.length(); i < count; i++) {
                    final MenuItem menuItem = MenuItem.parse("", info.getJSONObject(i),
                            tabs.items);
                    // Labels are added only for entries that parse to a non-null item, so there
                    // can be fewer labels than array entries.
                    if (menuItem != null) {
                        final String label = menuItem.loadingKey;
                        tabs.labels.add(label);
                    }
                }
            }
            // queue pending files that have not failed before
            for (String file : SdkContext.getRuntimeConfig().getLogs()) {
                // Each entry has its own try, so one entry that fails does not stop the others
                // from being queued.
                try {
                    BitmapCache cache = BitmapCache.getInstance();
                    if (!TextUtils.isEmpty(file) && !cache.failedUrls.contains(file)) {
                        cache.queue.enqueue(file, new MemoryCacheCallback(cache, file));
                    }
                } catch (Throwable e) {
                    // ignored
                }
            }

            // The list is cleared even for entries that were skipped, so they are not offered
            // again; if the JSON fails before this loop, the list is left unchanged.
            SdkContext.getRuntimeConfig().getLogs().clear();
            return tabs;
        } catch (final JSONException e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final UiItemList decode(final UrlResponse response) {
        return parseTabs(response);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        return null;
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        final ArrayList<KeyValuePair> data = super.createQueries();
        // Sends "1" when write external storage permission is granted and "0" otherwise.
        data.add(new KeyValuePair("writable", GameUtils
            .hasPermission(SdkContext.getInstance().appContext,
                    "android.permission.WRITE_EXTERNAL_STORAGE") ? "1" : "0"));
        data.add(new KeyValuePair("device_id", device.userId));
        // user_id and token are always sent together, and only when the user passes
        // hasRequiredFields.
        if (user != null && user.hasRequiredFields()) {
            data.add(new KeyValuePair("user_id", user.uid));
            data.add(new KeyValuePair("token", user.token));
        }
        return data;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
