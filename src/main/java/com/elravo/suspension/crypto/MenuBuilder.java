/*
 * Turns Entrance records into MenuItem entries for the floating menu, each with an ItemCallback
 * from buildAction. buildMenu adds every eligible entrance; buildMenuWithAll keeps at most three
 * and appends an "allservice" item. Both clear and refill a list passed in and return that same
 * list. The callbacks act through SuspensionManager messages; the user-center one hides the menu
 * and shows it again when window focus returns.
 */
package com.elravo.suspension.crypto;

import android.os.SystemClock;

import com.elravo.suspension.R;
import com.elravo.suspension.FocusChangeDispatcher;
import com.elravo.suspension.FocusChangeListener;
import com.elravo.suspension.SuspensionManager;
import com.elravo.suspension.common.AppInfo2;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.floating.Entrance;
import com.elravo.suspension.overlay.ItemCallback;
import com.elravo.suspension.overlay.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MenuBuilder {

    /**
     * Shared by every user-center callback, so the 800 ms guard covers all of them; it starts at
     * 0, and elapsedRealtime counts from boot.
     */
    private static long lastClickTime;

    /**
     * Only two cases produce an action: openType 1 with key "usercenter", and openType 0 with any
     * key. Every other pair, and any exception while building the JSON, returns null, and that
     * entrance gets no menu item.
     */
    private static ItemCallback buildAction(int openType, String key, String url) {
        try {
            if (openType == 1) {
                if ("usercenter".equals(key)) {
                    final JSONObject userCenterMessage = new JSONObject();
                    userCenterMessage.put("methodId", "presentUserCenter");
                    userCenterMessage.put("key", "user_center");
                    return new ItemCallback() {
                        @Override
                        public final void onEvent() {
                            //800毫秒内的重复点击不处理
                            if (SystemClock.elapsedRealtime() - MenuBuilder.lastClickTime >= 800) {
                                // The flag is set before hiding so the focus listener below knows
                                // this action hid the menu.
                                Config.getInstance().setIsHideMainMenu(true);
                                SuspensionManager.getInstance().hideMainMenu();
                                MenuBuilder.lastClickTime = SystemClock.elapsedRealtime();
                                SuspensionManager.getInstance().sendMessage(userCenterMessage);
                                // Replaces any listener already on the dispatcher. When focus
                                // returns with the flag still set, it clears the flag, shows the
                                // menu and then removes itself.
                                FocusChangeDispatcher.getInstance().listener = new FocusChangeListener() {
                                    @Override
                                    public final void onFocusChanged(Boolean focused) {
                                        if (focused.booleanValue() && Config.getInstance().isHideMainMenu()) {
                                            Config.getInstance().setIsHideMainMenu(false);
                                            SuspensionManager.getInstance().showMainMenu();
                                            FocusChangeDispatcher dispatcher = FocusChangeDispatcher.getInstance();
                                            if (dispatcher.listener != null) {
                                                dispatcher.listener = null;
                                                SuspensionLog.debug("悬浮窗移除焦点变化监听者");
                                            }
                                        }
                                    }
                                };
                                SuspensionLog.debug("悬浮窗设置焦点变化监听者");
                            }
                        }
                    };
                }
            } else if (openType == 0) {
                // Built once here, so each click sends the same message object with this
                // entrance's url.
                final JSONObject webViewMessage = new JSONObject();
                webViewMessage.put("methodId", "openWebView");
                webViewMessage.put("url", url);
                return new ItemCallback() {
                    @Override
                    public final void onEvent() {
                        SuspensionManager.getInstance().sendMessage(webViewMessage);
                    }
                };
            }
        } catch (Exception e) {
            SuspensionLog.debug("调用用户中心悬浮窗功能出现异常");
            SuspensionLog.logError(e);
        }
        return null;
    }

    public static List<MenuItem> buildMenu(boolean includeConditional, List<MenuItem> items, List<Entrance> entrances) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        addFirstItems(includeConditional, items, entrances);
        return items;
    }

    public static List<MenuItem> buildMenuWithAll(boolean includeConditional, List<MenuItem> items, List<Entrance> entrances, ItemCallback allServiceCallback, AppInfo2 appInfo) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        addMenuItems(includeConditional, items, entrances, allServiceCallback, appInfo);
        return items;
    }

    /**
     * Status 0 is always shown, status 1 only when includeConditional is true, and any other
     * status is skipped. Modes 1 and 2 both append at the end, so mode does not change the result.
     */
    private static void addItemAt(int mode, int index, boolean includeConditional, List<MenuItem> items, List<Entrance> entrances) {
        Entrance entrance = entrances.get(index);
        if (entrance.status == 0 || (entrance.status == 1 && includeConditional)) {
            ItemCallback action = buildAction(entrance.openType, entrance.key, entrance.url);
            if (action != null) {
                MenuItem menuItem = new MenuItem();
                menuItem.type = entrance.key;
                menuItem.callback = action;
                menuItem.title = entrance.text;
                menuItem.iconUrl = entrance.icon;
                if (mode == 2) {
                    items.add(menuItem);
                } else if (mode == 1) {
                    items.add(menuItem);
                }
            }
        }
    }

    private static void addFirstItems(boolean includeConditional, List<MenuItem> items, List<Entrance> entrances) {
        for (int i = 0; i < entrances.size(); i++) {
            addItemAt(2, i, includeConditional, items, entrances);
        }
    }

    /**
     * Loops over every entrance but adds one only while the list, just cleared by the caller,
     * holds fewer than three items; skipped entrances don't use a slot. Example: with five
     * otherwise eligible entrances where the second has status 2, the menu gets entrances 1, 3 and
     * 4, then "allservice".
     */
    private static void addMenuItems(boolean includeConditional, List<MenuItem> items, List<Entrance> entrances, ItemCallback allServiceCallback, AppInfo2 appInfo) {
        //最多放3个入口，最后再加上"全部服务"
        for (int i = 0; i < entrances.size(); i++) {
            if (items.size() < 3) {
                addItemAt(1, i, includeConditional, items, entrances);
            }
        }
        // Without a context the title falls back to the literal text; with one, it comes from the
        // suspension resources string.
        if (appInfo == null || appInfo.context == null) {
            items.add(new MenuItem("allservice", "全部服务", "", allServiceCallback));
            return;
        }
        items.add(new MenuItem("allservice", Config.getInstance().getSuspensionResources(appInfo.context).getString(R.string.noah_game__suspension_all_service), "", allServiceCallback));
    }
}
