/*
 * Holds one menu entry parsed from server JSON: its key, texts, icon paths, url and flags such as
 * open method and forceShow. parse walks an entry and its nested entrance array depth first. Each
 * child gets the parent's key as its group, child keys are recorded in children, and every item
 * that has a key is appended to one shared flat list. loading gives a fixed placeholder item, and
 * isMainScene checks against a fixed set of six group names.
 */
package com.elravo.game.ui.scene;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elravo.game.app.SdkContext;
import com.elravo.game.widgets.AlerterLog;

public final class MenuItem {
    public final String loadingKey;
    public final String iconNormal;
    public final String url;
    public final String iconDisabled;
    public final int type;
    public final int openMethod;
    public final String text;
    public final String iconPressed;
    public final boolean forceShow;
    public final int status;
    public final String unablePrompt;
    public final String entranceKeys;

    public ArrayList<String> children;
    public String group;

    public MenuItem(String key, String group, int type, String text, int status, int openMethod, String unablePrompt, String iconNormal, String iconPressed, String iconDisabled, String url, boolean forceShow) {
        this.loadingKey = key;
        this.iconNormal = iconNormal;
        this.url = url;
        this.iconDisabled = iconDisabled;
        this.type = type;
        this.group = group;
        this.openMethod = openMethod;
        this.text = text;
        this.iconPressed = iconPressed;
        this.forceShow = forceShow;
        this.status = status;
        this.unablePrompt = unablePrompt;
        this.children = new ArrayList<>();
        // The scene class name for this key is resolved once, here; key must be non-null because
        // resolveClassName calls equals on it.
        this.entranceKeys = SceneResolver.resolveClassName(key);
    }

    public static boolean isMainScene(String group) {
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        return group.equals("home")
                || group.equals("switch")
                || group.equals("bind")
                || group.equals("uc_login_mobile_sms")
                || group.equals("uc_login_mobile")
                || group.equals("uc_login_platform");
    }

    public boolean isOpenMethodFour() {
        return openMethod == 4;
    }

    public boolean isOpenMethodThree() {
        return openMethod == 3;
    }

    public static MenuItem loading() {
        // Placeholder item with key loading, type -1, status 1, open method 2 and forceShow true;
        // SceneInfo.createDefault builds on it.
        return new MenuItem("loading", "", -1, "", 1, 2, "", "", "", "", "", true);
    }

    public static MenuItem parse(String parentId, JSONObject data, ArrayList<MenuItem> items) {
        if (data == null) {
            return null;
        }

        final String iconNormal = data.optString("icon");
        SdkContext.getRuntimeConfig().addLog(iconNormal);

        final String iconPressed = data.optString("icon_pressed");
        SdkContext.getRuntimeConfig().addLog(iconPressed);

        final String iconDisabled = data.optString("icon_disabled");
        SdkContext.getRuntimeConfig().addLog(iconDisabled);

        final String url = data.optString("url");
        final int status = data.optInt("status");
        final int type = data.optInt("type");
        // Missing fields take these defaults: open_method 2, force_show true, status and type 0,
        // and missing strings come back empty from optString.
        final int openMethod = data.optInt("open_method", 2);
        final String key = data.optString("key");
        final String text = data.optString("text");
        final String unablePrompt = data.optString("unable_prompt");
        final boolean forceShow = data.optBoolean("force_show", true);

        // An entry with no key is dropped before its entrance list is read, so keyed entries
        // nested under it are never parsed.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        MenuItem item = new MenuItem(key, parentId, type, text, status, openMethod, unablePrompt, iconNormal, iconPressed, iconDisabled, url, forceShow);
        try {
            JSONArray entrance = data.optJSONArray("entrance");
            if (entrance != null) {
                int length = entrance.length();
                for (int i = 0; i < length; i++) {
                    JSONObject entry = entrance.getJSONObject(i);

                    // Children are parsed recursively with this item's key as their group and are
                    // added to items before their parent. For example, home with one entrance
                    // switch adds switch and then home to items, and home.children becomes
                    // [switch].
                    MenuItem sub = parse(key, entry, items);
                    if (sub != null) {
                        item.children.add(sub.loadingKey);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through, such as an entrance element that is not an object, keeps
            // the children parsed so far and still adds this item.
            AlerterLog.logException(e);
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        items.add(item);

        return item;
    }
}
