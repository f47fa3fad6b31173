/*
 * Holds the settings a game hands to the SDK: ids, channel, language, host, debug, guest hiding,
 * permission prompting, skin and volume, mostly set through setters that return this for chaining.
 * shouldUpdateConfig merges another options object into this one and reports whether language,
 * host, game id, forbidden channels, app channel or debug changed; it copies the other fields
 * without affecting the result. The two static methods log the values and pass icon position or
 * size to AgeTipsHelper.
 */
package com.elravo.game;

import android.text.TextUtils;

import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AgeTipsHelper;
import com.elravo.game.widgets.AlerterLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameOptions {

    public String appChannel;
    public String gameId;
    /**
     * Login channel codes to hide. setForbidChannels adds to this set, and shouldUpdateConfig may
     * replace it with the other object's set itself.
     */
    public Set<Integer> forbidChannels;

    public boolean debug = false;

    public String host = null;

    public GameLanguage language = GameLanguage.EN;

    /**
     * Set by setForbidChannels when the guest code is passed, instead of adding that code to
     * forbidChannels.
     */
    public boolean hiddenGuest = false;

    public boolean isOverseaGame = false;

    public boolean enableRequestPermission = false;
    public boolean enableRequestPermissionRetry = true;
    private float volume = 1.0f;

    public GameOptions(String gameId, String userChannel) {
        this.appChannel = userChannel;
        this.gameId = gameId;
        this.forbidChannels = new HashSet<>();
    }

    /**
     * 修正防沉迷图标的位置
     */
    public static void updateAgeTipsIconPosition(int x, int y, int width, int height) {
        AlerterLog.debug(String.format("Enter updateAgeTipsIconPosition : %d, %d, %d, %d", x, y, width, height));
        AgeTipsHelper.setPosition(x, y, width, height);
    }

    /**
     * 修正防沉迷图标的大小
     */
    public static void updateAgeTipsIconSize(int width, int height) {
        AlerterLog.debug(String.format("Enter updateAgeTipsIconSize : %d, %d", width, height));
        AgeTipsHelper.setSize(width, height);
    }

    public float getVolume() {
        return volume;
    }

    public boolean isOverseaGame() {
        return isOverseaGame;
    }

    public GameOptions setDebug(boolean debuggable) {
        this.debug = debuggable;
        return this;
    }

    /**
     * A null array leaves everything unchanged, hiddenGuest included. Otherwise hiddenGuest is
     * reset and then set only if the GUEST code appears; INHERIT, MORE and UNKNOWN codes are
     * dropped; every other code is added to the existing set, which is never cleared here. For
     * example, passing GUEST and one other code sets hiddenGuest to true and adds only the other
     * code.
     */
    public GameOptions setForbidChannels(Integer... channels) {
        if (channels == null) {
            return this;
        }
        this.hiddenGuest = false;
        for (Integer channel : channels) {
            if (channel == LoginType.GUEST.code) {
                this.hiddenGuest = true;
            } else if (channel != LoginType.INHERIT.code
                    && channel != LoginType.MORE.code
                    && channel != LoginType.UNKNOWN.code) {
                forbidChannels.add(channel);
            }
        }
        return this;
    }

    public GameOptions setHost(String host) {
        this.host = host;
        return this;
    }

    public GameOptions setLanguage(GameLanguage lang) {
        if (lang == null) {
            return this;
        }
        this.language = lang;
        return this;
    }

    public void setOverseaGame(boolean isOverseaGame) {
        this.isOverseaGame = isOverseaGame;
    }

    public GameOptions setRequestPermission(boolean enableRequestPermission) {
        this.enableRequestPermission = enableRequestPermission;
        return this;
    }

    public GameOptions setSkin(String skin) {
        this.skin = skin;
        return this;
    }

    /**
     * 调整游戏SDK音量
     */
    public GameOptions setSoundVolume(float volume) {
        this.volume = volume;
        return this;
    }

    private String skin;

    /**
     * Copies changed values from newOptions and returns true only if language, host, gameId,
     * forbidChannels, appChannel or debug differed; a null argument returns false and changes
     * nothing. Language is compared by enum identity and the strings by TextUtils.equals, so two
     * nulls count as equal.
     */
    public synchronized boolean shouldUpdateConfig(GameOptions newOptions) {
        if (newOptions == null) return false;
        boolean isUpdate = false;
        if (language != newOptions.language) {
            language = newOptions.language;
            isUpdate = true;
        }
        if (!TextUtils.equals(host, newOptions.host)) {
            host = newOptions.host;
            isUpdate = true;
        }
        if (!TextUtils.equals(gameId, newOptions.gameId)) {
            gameId = newOptions.gameId;
            isUpdate = true;
        }
        boolean isEqual = true;
        // Two null sets, or two empty sets, count as equal; one null set does not. Otherwise the
        // sizes must match and every new code must already be present, so {1, 2} equals {2, 1},
        // while {1} differs from {}.
        if (forbidChannels != null || newOptions.forbidChannels != null) {
            if (forbidChannels == null || newOptions.forbidChannels == null) {
                isEqual = false;
            } else if (forbidChannels.size() != 0 || newOptions.forbidChannels.size() != 0) {
                if (forbidChannels.size() != newOptions.forbidChannels.size()) {
                    isEqual = false;
                } else {
                    Iterator<Integer> iterator = newOptions.forbidChannels.iterator();
                    while (iterator.hasNext()) {
                        if (!forbidChannels.contains(iterator.next())) {
                            isEqual = false;
                            break;
                        }
                    }
                }
            }
        }


        if (!isEqual) {
            // After this assignment both objects share one set instance.
            forbidChannels = newOptions.forbidChannels;
            isUpdate = true;
        }
        if (!TextUtils.equals(appChannel, newOptions.appChannel)) {
            appChannel = newOptions.appChannel;
            isUpdate = true;
        }
        // A skin change is applied but does not make the method return true.
        if (!TextUtils.equals(skin, newOptions.skin)) {
            skin = newOptions.skin;
        }
        if (debug != newOptions.debug) {
            debug = newOptions.debug;
            isUpdate = true;
        }
        // These fields are copied every time and never affect the result.
        hiddenGuest = newOptions.hiddenGuest;
        enableRequestPermission = newOptions.enableRequestPermission;
        enableRequestPermissionRetry = newOptions.enableRequestPermissionRetry;
        volume = newOptions.volume;
        isOverseaGame = newOptions.isOverseaGame;
        return isUpdate;
    }

}
