/*
 * Maps a login type to a new BaseLoginPlatform for the given flow scene. Types without a case,
 * such as UNKNOWN, return null, so callers must check the result.
 */
package com.elravo.game.thirdapi;

import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;

public final class LoginPlatformFactory {

    /**
     * The token is used only for GUEST, where it is the key of the cached session, and for TOKEN.
     * Every other type ignores it.
     */
    public static BaseLoginPlatform create(LoginType loginType, FlowScene flow, String token) {
        BaseLoginPlatform platform = null;
        switch (loginType) {
            case MOBILE:
                platform = new MobileLogin(flow);
                break;
            case VK:
                platform = new VkLogin(flow);
                break;
            case QQ:
                platform = new QqLogin(flow);
                break;
            case LINE:
                platform = new LineLogin(flow);
                break;
            case WECHAT:
                platform = new WechatLoginChannel(flow);
                break;
            case TWITTER:
                platform = new TwitterLogin(flow);
                break;
            case GOOGLE:
                platform = new GoogleLoginPlatform(flow);
                break;
            case NOAH:
                platform = new NoahAccountLogin(flow);
                break;
            case FACEBOOK:
                platform = new FacebookLoginPlatform(flow);
                break;
            case GUEST:
                platform = new GuestLoginPlatform(flow, token);
                break;
            case INHERIT:
                platform = new InheritLoginPlatform(flow);
                break;
            case TOKEN:
                platform = new SavedAccountLogin(flow, token);
                break;
            default:
                break;
        }
        return platform;
    }
}
