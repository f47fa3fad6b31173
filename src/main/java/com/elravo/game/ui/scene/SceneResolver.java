/*
 * Turns a scene key from the menu data into the fully qualified name of the page class that shows
 * it. MenuItem and SceneInfo call it when they are built, and SceneFragment later hands the name
 * to SceneBase.create. That method loads the class by reflection, so each returned name must be a
 * loadable class with a public no-argument constructor, or the page is not created.
 */
package com.elravo.game.ui.scene;

import com.elravo.game.ui.account.login.AccountResetPage;
import com.elravo.game.ui.account.login.LoginPage;
import com.elravo.game.ui.account.login.ResetOptionsPage;
import com.elravo.game.ui.account.login.SafeMailCodePage;
import com.elravo.game.ui.account.reset.ChannelLoginPage;
import com.elravo.game.ui.account.reset.EmailResetPage;
import com.elravo.game.ui.account.reset.RegisterPage;
import com.elravo.game.ui.account.reset.ResetCodePage;
import com.elravo.game.ui.account.reset.ResetPasswordPage;
import com.elravo.game.ui.account.reset.ResetResultPage;
import com.elravo.game.ui.region.BirthdayPage;
import com.elravo.game.ui.realname.RealNameAboutPage;
import com.elravo.game.ui.realname.RealNameUpdatePage;
import com.elravo.game.ui.realname.RealNameVerifyPage;
import com.elravo.game.ui.security.SecurityCodePage;
import com.elravo.game.ui.security.SecurityMailHomePage;
import com.elravo.game.ui.security.SecurityMailInputPage;
import com.elravo.game.ui.security.SecurityMailResultPage;
import com.elravo.game.ui.login2.LoginHomeView;
import com.elravo.game.ui.login2.LoginMoreView;
import com.elravo.game.ui.login2.MobileLoginView;
import com.elravo.game.ui.login2.QuickLoginPage;
import com.elravo.game.ui.login2.SmsCodePage;
import com.elravo.game.ui.usercenter.LoginPanel;
import com.elravo.game.ui.usercenter.LoadingPanel;
import com.elravo.game.ui.usercenter.MobileLoginPage;
import com.elravo.game.ui.usercenter.MobileSmsPage;
import com.elravo.game.ui.usercenter.SwitchAccountPage;
import com.elravo.game.ui.usercenter.UserCenterPanel;
import com.elravo.game.ui.page.WebPageFragment;
import com.elravo.game.ui.usercenter.WebPage;

/**
 * Holds only the static lookup. The mapping is a fixed chain of string comparisons, so adding a
 * scene means adding its key and class to that chain. getName returns the binary class name, which
 * is the form Class.forName in SceneBase.create accepts.
 */
public final class SceneResolver {

    // Maps a scene key to the name of the class that implements that scene.
    public static String resolveClassName(String key) {
        // Keys are compared exactly and in order, and the first match wins. Several keys share a
        // class: the five web keys all map to WebPage, and the five security input keys to
        // SecurityMailInputPage. Classes with the same simple name in different packages are told
        // apart by full name; uc_register_platform picks the account.login RegisterPage, while
        // register_platform picks the account.reset one. Any key not listed, including an empty
        // string, falls through to WebPageFragment, and a null key throws because equals is called
        // on it.
        return (key.equals("login_home") ? LoginHomeView.class
                : key.equals("login_more") ? LoginMoreView.class
                : key.equals("login_quick") ? QuickLoginPage.class
                : key.equals("login_mobile") ? MobileLoginView.class
                : key.equals("login_mobile_sms") ? SmsCodePage.class
                : key.equals("login_platform") ? ChannelLoginPage.class
                : key.equals("register_platform") ? RegisterPage.class
                : key.equals("reset_platform") ? EmailResetPage.class
                : key.equals("reset_verify_platform") ? ResetCodePage.class
                : key.equals("reset_content_platform") ? ResetPasswordPage.class
                : key.equals("reset_result_platform") ? ResetResultPage.class
                : key.equals("uc_login_platform") ? LoginPage.class
                : key.equals("uc_register_platform") ? com.elravo.game.ui.account.login.RegisterPage.class
                : key.equals("uc_reset_platform") ? AccountResetPage.class
                : key.equals("uc_reset_verify_platform") ? SafeMailCodePage.class
                : key.equals("uc_reset_password") ? com.elravo.game.ui.account.login.ResetPasswordPage.class
                : key.equals("uc_reset_result_platform") ? com.elravo.game.ui.account.login.ResetResultPage.class
                        : key.equals("uc_bind_platform") ? ResetOptionsPage.class
                        : key.equals("uc_login_mobile") ? MobileLoginPage.class
                        : key.equals("uc_login_mobile_sms") ? MobileSmsPage.class
                                : key.equals("home") ? UserCenterPanel.class
                                : key.equals("switch") ? SwitchAccountPage.class
                                        : key.equals("bind") ? LoginPanel.class
                                                : key.equals("lvu_person_info") ? BirthdayPage.class
                                                : key.equals("loading") ? LoadingPanel.class
                                                : key.equals("security_email") ? SecurityMailHomePage.class
                                                        : key.equals("web_inherit_generate") || key.equals("web_inherit_login") || key.equals("age_tip") || key.equals("web_audit") || key.equals("full_web")
                                                                ? WebPage.class
                                                                : key.equals("restore_account") || key.equals("setting") || key.equals("unbind") || key.equals("security_input_mail") || key.equals("modify")
                                                                ? SecurityMailInputPage.class
                                                                : key.equals("security_input_code") ? SecurityCodePage.class
                                                                : key.equals("security_result") ? SecurityMailResultPage.class
                                                                : key.equals("rn_verify") ? RealNameVerifyPage.class
                                                                : key.equals("rn_update") ? RealNameUpdatePage.class
                                                                : key.equals("rn_about") ? RealNameAboutPage.class
                                                                : WebPageFragment.class).getName();
    }
}
