/*
 * Builds the menu entries for the security email screens and holds the step table that says which
 * scene follows each one. createItem fills a MenuItem with fixed display values plus the given
 * permission, type, text and key. createSettingEntry and createRestoreEntry wrap such items in
 * SceneInfo objects with codes 301 and 321. getNextItem is called by the code page after a
 * successful verify and returns the following SceneInfo, or null when the code has no successor.
 */
package com.elravo.game.ui.security;

import android.content.Context;

import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.AlerterLog;

public final class SecurityMailItems {

    /**
     * Setting item with key 301, the same number as the scene code createSettingEntry gives it.
     */
    private static MenuItem createSettingItem(Context context) {
        return createItem(
                "setting",
                "security_email",
                context.getString(R.string.noah_game__safe_mail_setting),
                301);
    }

    private static MenuItem createRestoreItem(Context context) {
        return createItem(
                "restore_account",
                "security_email",
                context.getString(R.string.noah_game__safe_mail_retrieving),
                321);
    }

    /**
     * Only permission, type, text and key vary; the remaining arguments are the same for every
     * item built here.
     */
    static MenuItem createItem(String permission, String type, String text, int key) {
        return new MenuItem(permission,
                type,
                key,
                text,
                1,
                2,
                "",
                "",
                "",
                "",
                "",
                true);
    }

    /**
     * Wraps the setting item in scene 301 and attaches the click listener and the caller's page
     * type.
     */
    public static SceneInfo createSettingEntry(Context context, String pageType, SceneInfo.OnSceneChangeListener listener) {
        SceneInfo entry = new SceneInfo(301, createSettingItem(context));
        entry.listener = listener;
        entry.type = pageType;
        return entry;
    }

    /**
     * Same as the setting entry, but for restore with scene and key 321.
     */
    public static SceneInfo createRestoreEntry(Context context, String pageType, SceneInfo.OnSceneChangeListener listener) {
        SceneInfo entry = new SceneInfo(321, createRestoreItem(context));
        entry.listener = listener;
        entry.type = pageType;
        return entry;
    }

    /**
     * Step table: setting runs 301 to 302 to 303, modify 311 to 312 to 313 to 314 to 315, restore
     * 321 to 322, and unbind 331 to 332 to 333. Any other code, such as 303 or 322, yields null.
     */
    static SceneInfo getNextItem(SceneInfo currentEntry) {
        SceneInfo entry = null;
        switch (currentEntry.code) {
            // Each next item takes the current entry's title as its item type and its text as its
            // label, with key 0.
            case 301:
                // 安全邮箱设置：验证码输入框
                entry = new SceneInfo(
                        302,
                        createItem(
                                "security_input_code",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 302:
                // 安全邮箱设置：结果页
                SdkContext.getRuntimeConfig().setReady(true);
                entry = new SceneInfo(
                        303,
                        createItem(
                                "security_result",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 311:
                // 安全邮箱修改：验证码输入框
                entry = new SceneInfo(
                        312,
                        createItem(
                                "security_input_code",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 312:
                // 安全邮箱修改：邮箱输入框
                entry = new SceneInfo(
                        313,
                        createItem(
                                "security_input_mail",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 313:
                // 安全邮箱修改：验证码输入框
                entry = new SceneInfo(
                        314,
                        createItem(
                                "security_input_code",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 314:
                // 安全邮箱修改：结果页
                SdkContext.getRuntimeConfig().setReady(true);
                entry = new SceneInfo(
                        315,
                        createItem(
                                "security_result",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            // Restore has one step here; the code page handles 322 itself with
            // RestoreEmailRequest.
            case 321:
                // 找回账号：验证码输入框
                entry = new SceneInfo(
                        322,
                        createItem(
                                "security_input_code",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 331:
                // 安全邮箱解绑：验证码输入框
                entry = new SceneInfo(
                        332,
                        createItem(
                                "security_input_code",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            case 332:
                // 安全邮箱解绑：结果页
                SdkContext.getRuntimeConfig().setReady(true);
                entry = new SceneInfo(
                        333,
                        createItem(
                                "security_result",
                                currentEntry.title,
                                currentEntry.text,
                                0));
                break;
            default:
                break;
        }
        // The page type is copied forward, so each step keeps the type that the home page set from
        // its config.title.
        if (null != entry) {
            entry.type = currentEntry.type;
            AlerterLog.debug("entry[next]:" + currentEntry.type);
        }
        return entry;
    }
}
