/*
 * Key names for the role map a game passes to syncRoleInfo, plus a formatter that turns such a map
 * into a readable multi-line dump for logs. getRoleInfo walks a fixed list of fifteen keys and
 * formats each one, so the dump keeps the same order whatever the map holds.
 */
package com.elravo.game;

import com.elravo.game.widgets.AlerterLog;

import java.util.HashMap;

public class RoleInfoKeys {

    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ROLE_NICKNAME = "nickname";
    public static final String KEY_ROLE_GRADE = "grade";
    public static final String KEY_HOST_ID = "host_id";
    public static final String KEY_HOST_NAME = "host_name";
    public static final String KEY_ROLE_TYPE_ID = "type_id";
    public static final String KEY_ROLE_TYPE_NAME = "type_name";
    public static final String KEY_MENPAI_ID = "menpai_id";
    public static final String KEY_MENPAI_NAME = "menpai_name";
    public static final String KEY_CAPABILITY = "capability";
    public static final String KEY_VIP = "vip";
    public static final String KEY_GANG_ID = "gang_id";
    public static final String KEY_GANG_NAME = "gang_name";
    public static final String KEY_REGION_ID = "region_id";
    public static final String KEY_REGION_NAME = "region_name";

    /**
     * Produces one line of the form [key]:value ending in a newline, showing a missing value as
     * null; for example ("vip", null) gives "[vip]:null". If formatting throws, it still returns
     * the line with null as the value.
     */
    private static final String formatEntry(String key, String value) {
        try {
            return String.format("[%s]:%s\n", key, value == null ? "null" : value);
        }catch (Exception e){
            AlerterLog.logException(e);
            return String.format("[%s]:%s\n", key, "null");
        }
    }

    /**
     * A null or empty map gives an empty string. Otherwise every listed key yields a line even
     * when absent, and keys outside the list are skipped; for example {role_id: 42} gives
     * "[role_id]:42" followed by fourteen lines ending in null.
     */
    public static final String getRoleInfo(HashMap<String, String> rolesMap) {
        if(rolesMap == null || rolesMap.isEmpty())
            return "";
        String info = formatEntry(KEY_ROLE_ID, rolesMap.get(KEY_ROLE_ID));
        info += formatEntry(KEY_ROLE_NICKNAME, rolesMap.get(KEY_ROLE_NICKNAME));
        info += formatEntry(KEY_ROLE_GRADE, rolesMap.get(KEY_ROLE_GRADE));
        info += formatEntry(KEY_HOST_ID, rolesMap.get(KEY_HOST_ID));
        info += formatEntry(KEY_HOST_NAME, rolesMap.get(KEY_HOST_NAME));
        info += formatEntry(KEY_ROLE_TYPE_ID, rolesMap.get(KEY_ROLE_TYPE_ID));
        info += formatEntry(KEY_ROLE_TYPE_NAME, rolesMap.get(KEY_ROLE_TYPE_NAME));
        info += formatEntry(KEY_MENPAI_ID, rolesMap.get(KEY_MENPAI_ID));
        info += formatEntry(KEY_MENPAI_NAME, rolesMap.get(KEY_MENPAI_NAME));
        info += formatEntry(KEY_CAPABILITY, rolesMap.get(KEY_CAPABILITY));
        info += formatEntry(KEY_VIP, rolesMap.get(KEY_VIP));
        info += formatEntry(KEY_GANG_ID, rolesMap.get(KEY_GANG_ID));
        info += formatEntry(KEY_GANG_NAME, rolesMap.get(KEY_GANG_NAME));
        info += formatEntry(KEY_REGION_ID, rolesMap.get(KEY_REGION_ID));
        info += formatEntry(KEY_REGION_NAME, rolesMap.get(KEY_REGION_NAME));
        return info;
    }
}
