/*
 * Builds SceneInfo entries for the user-center pages: login 210, register 211, reset-platform 212,
 * reset-verify 213, reset-password 214, reset-result 215 and bind 216. Each creator first makes a
 * MenuItem through buildPageItem with a fixed key string, then wraps it in a SceneInfo with the
 * same id and sets type. The two reset creators that take a listener also attach a ButtonStyle
 * built from a skinned drawable.
 */
package com.elravo.game.ui.usercenter;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.ui.scene.ButtonStyle;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;

public final class PlatformItemFactory {
  /**
   * Every page item gets the same fixed values 1, 2, five empty strings and true; only the tag,
   * title, page id and tips vary.
   */
  public static MenuItem buildPageItem(int pageId,
                                       String tag,
                                       String title,
                                       String tips) {
    return new MenuItem(tag,
            title, pageId, tips, 1,
            2, "", "", "",
            "", "", true);
  }

  public static SceneInfo createLoginItem(String tag, String title) {
    // Here the key string goes in as tag, the caller's tag as the item title and the caller's
    // title as tips, and type is set to tag rather than title.
    MenuItem loginItem = buildPageItem(210, "uc_login_platform", tag, title);
    SceneInfo sceneInfo = new SceneInfo(210, loginItem);
    sceneInfo.type = tag;
    return sceneInfo;
  }

  public static SceneInfo createRegisterItem(String tag, String title) {
    // The register item gets null tips, so the caller's title is used only as type.
    MenuItem registerItem = buildPageItem(211, "uc_register_platform", tag, null);
    SceneInfo sceneInfo = new SceneInfo(211, registerItem);
    sceneInfo.type = title;
    return sceneInfo;
  }

  public static SceneInfo createResetVerifyItem(String tag, String title, String tips) {
    MenuItem loginItem = buildPageItem(213, "uc_reset_verify_platform", tag, tips);
    SceneInfo sceneInfo = new SceneInfo(213, loginItem);
    sceneInfo.type = title;
    return sceneInfo;
  }

  public static SceneInfo createResetPlatformItem(String tag, String title, String tips, SceneInfo.OnSceneChangeListener listener) {
    MenuItem registerItem = buildPageItem(212, "uc_reset_platform", tag, tips);
    // The button drawable id is resolved through SkinManager so skins can replace it; the listener
    // is stored on the SceneInfo for scene changes.
    SceneInfo info = new SceneInfo(212, registerItem, new ButtonStyle(
            SkinManager.getInstance().getId(R.drawable.noah_game__uc_security_email_setting), registerItem));
    info.type = title;
    info.listener = listener;
    return info;
  }

  public static SceneInfo createResetPasswordItem(String tag, String title, String tips, SceneInfo.OnSceneChangeListener listener) {
    MenuItem loginItem = buildPageItem(214, "uc_reset_password", tag, tips);
    SceneInfo info = new SceneInfo(214, loginItem,
            new ButtonStyle(SkinManager.getInstance().getId(R.drawable.noah_game__uc_reset_password),
                    loginItem));
    info.type = title;
    info.listener = listener;
    return info;
  }

  public static SceneInfo createResetResultItem(String tag, String title, String tips) {
    MenuItem lookItem = buildPageItem(215, "uc_reset_result_platform", tag, tips);
    SceneInfo sceneInfo = new SceneInfo(215, lookItem);
    sceneInfo.type = title;
    return sceneInfo;
  }

  public static SceneInfo createBindItem(String tag, String title) {
    // Like register, the bind item has null tips and keeps title only in type.
    MenuItem loginItem = buildPageItem(216, "uc_bind_platform", tag, null);
    SceneInfo sceneInfo = new SceneInfo(216, loginItem);
    sceneInfo.type = title;
    return sceneInfo;
  }

}
