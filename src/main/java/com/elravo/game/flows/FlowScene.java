/*
 * Enumerates the scenes a flow can run in, each pairing a numeric code with a string tag, and
 * offers static predicates that group scenes for the flows that branch on them. Codes are unique
 * across constants but tags are not, so a tag cannot identify a scene; only fromCode maps back
 * from a value.
 */
package com.elravo.game.flows;

/**
 * Flow场景枚举
 */
public enum FlowScene {
    /**
     * Fallback that fromCode returns for any code no constant carries.
     */
    UNKNOWN(0, "unknown"),

    BIND_USER(1, "bind_user"),
    API_BIND(2, "api_bind"),
    UNBIND(23, "unbind"),

    LOGIN(3, "login"),
    AUTO_LOGIN(4, "auto_login"),
    QUERY(5, "query"),
    SWITCH_ACCOUNT(6, "switch_account"),
    /**
     * Several constants share a tag with another scene while keeping distinct codes;
     * START_NEW_GAME and SWITCH_ACCOUNT both carry switch_account, for example.
     */
    START_NEW_GAME(7, "switch_account"),
    PAYMENT(8, "pay"),
    DYNAMIC_WEB(9, "web"),
    INHERIT_LOGIN(10, "inherit"),
    INHERIT_GENERATE(11, "inherit"),
    AGE_TIPS_WEB_CONTENT(30, "age_tips_web_content"),
    REFRESH(12, "refresh"),
    CHANNEL_LOGIN(13, "login_bind"),
    USER_CENTER(14, "user_center"),
    QUICK_LOGIN_BIND(15, "bind_user"),
    QUICK_LOGIN(16, "quick_login"),
    QUICK_LOGIN_GUIDE(17, "quick_login"),
    QUICK_CHANNEL_LOGIN(18, "bind_user"),
    SECURITY_EMAIL(19, "security_email"),
    RESTORE_ACCOUNT(20, "restore_account"),
    REAL_NAME(21, "real_name"),
    REAL_NAME_FORCE(22, "real_name"),
    AUDIT_PAGE(24, "audit_page"),
    LOGOUT(25, "logout"),
    REFILL_REAL_NAME(26, "refill_real_name"),
    REFILL_REAL_NAME_IN_LOGIN(27, "refill_real_name"),
    RESET_PWD_BY_EMAIL(28, "login"),
    RESET_PWD_BY_PWD(29, "login"),;

    /**
     * Codes do not follow declaration order (UNBIND is 23 but is declared third), so lookups must
     * search by value rather than by ordinal.
     */
    public final int code;
    public final String tag;


    FlowScene(int code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    /**
     * Scans values() linearly and returns the constant whose code matches. fromCode(23) gives
     * UNBIND and fromCode(99) gives UNKNOWN, so the result is never null.
     */
    public static FlowScene fromCode(int code) {
        FlowScene[] scenes = FlowScene.values();
        for (FlowScene one : scenes) {
            if (one.code == code) {
                return one;
            }
        }
        return UNKNOWN;
    }

    /**
     * The predicates compare identities, so a null scene yields false rather than throwing.
     */
    public static boolean isQuickLogin(FlowScene flowScene) {
        return QUICK_LOGIN == flowScene || QUICK_LOGIN_GUIDE == flowScene || QUICK_CHANNEL_LOGIN == flowScene;
    }

    public static boolean isRestoreAccount(FlowScene flowScene) {
        return RESTORE_ACCOUNT == flowScene;
    }

    public static boolean isBindScene(FlowScene flowScene) {
        return BIND_USER == flowScene || API_BIND == flowScene;
    }

    public static boolean isResetPassword(FlowScene flowScene) {
        return RESET_PWD_BY_EMAIL == flowScene || RESET_PWD_BY_PWD == flowScene;
    }

    public static boolean isRefillRealName(FlowScene flowScene) {
        return REFILL_REAL_NAME_IN_LOGIN == flowScene || REFILL_REAL_NAME == flowScene;
    }


    /**
     * 判断是否为登录场景
     *
     * @param scene 场景
     * @return 是否登录场景
     */
    public static boolean isLoginScene(FlowScene scene) {
        // Covers every quick-login variant plus the channel, auto, new-game, switch, plain,
        // restore and inherit logins. Bind, refresh and reset-password scenes are not counted.
        return FlowScene.isQuickLogin(scene) || FlowScene.CHANNEL_LOGIN == scene || FlowScene.AUTO_LOGIN == scene
                || FlowScene.START_NEW_GAME == scene
                || FlowScene.SWITCH_ACCOUNT == scene || FlowScene.LOGIN == scene
                || FlowScene.RESTORE_ACCOUNT == scene || FlowScene.INHERIT_LOGIN == scene;
    }
}
