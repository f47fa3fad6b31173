package com.elravo.game.thirdapi;

import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;

public final class LoginPlatformFactory {

    /**
     * Returns null for UNKNOWN or any type without a case, so callers must check the result.
     */
    /**
     * The vendor platforms are built by name, so the factory compiles while their SDKs are not on
     * the class path; a platform whose class is absent is null, like a type without a case.
     */
    private static BaseLoginPlatform vendorPlatform(String className, FlowScene flow) {
        try {
            return (BaseLoginPlatform) Class.forName(LoginPlatformFactory.class.getPackage().getName() + "." + className)
                    .getConstructor(FlowScene.class).newInstance(flow);
        } catch (Exception e) {
            return null;
        }
    }

    public static BaseLoginPlatform create(LoginType loginType, FlowScene flow, String token) {
        BaseLoginPlatform platform = null;
        // A null loginType throws NullPointerException here.
        switch (loginType) {
            case MOBILE:
                platform = new MobileLogin(flow);
                break;
            case VK:
                platform = vendorPlatform("VkLogin", flow);
                break;
            case QQ:
                platform = vendorPlatform("QqLogin", flow);
                break;
            case LINE:
                platform = vendorPlatform("LineLogin", flow);
                break;
            case WECHAT:
                platform = vendorPlatform("WechatLoginChannel", flow);
                break;
            case TWITTER:
                platform = vendorPlatform("TwitterLogin", flow);
                break;
            case GOOGLE:
                platform = vendorPlatform("GoogleLoginPlatform", flow);
                break;
            case NOAH:
                platform = new NoahAccountLogin(flow);
                break;
            case FACEBOOK:
                platform = vendorPlatform("FacebookLoginPlatform", flow);
                break;
            case GUEST:
                // The token is passed only to GUEST and TOKEN. All other types ignore it.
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
