/*
 * Builds the label, icon and optional text color for a login channel button. Both builders map
 * UNKNOWN to GUEST, derive a large-style flag from the mode, and prefer a bitmap from the
 * initialized game config for that channel. When no bitmap results, they fall back to a drawable
 * chosen by ButtonStyle.resolveStyle, translated through the active skin when it is ready. Labels
 * come from the runtime config via resolveLabel, else from the style's string resource. The color
 * variant also resolves a text color, from the config first and the style second.
 */
package com.elravo.game.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.GameConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.BitmapCache;
import com.elravo.game.widgets.AlerterLog;

/**
 * Pairs a login channel with caller-supplied data of any type; channel is fixed at construction,
 * while data can be replaced.
 */
public final class ChannelEntry<Data> {
    public Data data;
    public final LoginType channel;


    public ChannelEntry(LoginType channel, Data data) {
        this.data = data;
        this.channel = channel;
    }

    /**
     * Small-icon variant: the config bitmap is requested square at the icon_30 dimension, and the
     * returned content keeps the two-argument constructor's color of -1.
     */
    public static ButtonContent createButtonContent(Context context, LoginType channel, int mode) {
        if (LoginType.UNKNOWN == channel) {
            channel = LoginType.GUEST;// Unknown falls back to guest.
        }

        // True for every mode except 2 and 3; for example, mode 1 gives true and mode 3 gives
        // false. It selects channelIcon over icon below and is passed on to resolveLabel.
        boolean largeStyle = !(
                (mode == 2) ||
                        (mode == 3));


        Drawable icon = null;
        // The size comes from the origin resources rather than the skin, so it does not change
        // with the skin; the same pixel value serves as both width and height.
        Resources rz = SkinManager.getInstance().getOriginResources();
        int dimenResId = R.dimen.noah_game__icon_30;
        int dimen = rz.getDimensionPixelOffset(dimenResId);

        SessionState conf = SdkContext.getRuntimeConfig();
        String gameId = SdkContext.getInstance().getGameId();
        // Config images are tried only with a non-empty game id, an initialized game config, a
        // context and a channel; otherwise icon stays null and the resource drawable below is
        // used.
        if (null != gameId && conf.gameConfig.initialized && null != context
                && (false == TextUtils.isEmpty(gameId)) && null != channel) {

            GameConfig.LoginChannel cc;
            Bitmap bgBitmap;

            // A channel absent from channelsByType leaves bgBitmap null.
            cc = conf.gameConfig.channelsByType.get(channel);
            bgBitmap = null;
            if (cc != null) {
                GameConfig.ChannelIconStyle style = cc.channelIcon;
                // Large style reads channelIcon's small image and other styles read icon's small
                // image, each only when its hasSmall flag is set.
                if (largeStyle) {
                    if (style != null
                            && style.hasSmall) {
                        bgBitmap = BitmapCache.getInstance().getBitmap(style.small, dimen, dimen);
                    }
                } else {
                    GameConfig.IconStyle iconStyle = cc.icon;
                    if (iconStyle != null
                            && iconStyle.hasSmall) {
                        bgBitmap = BitmapCache.getInstance().getBitmap(iconStyle.small, dimen, dimen);
                    }
                }
            }

            // A null bitmap, from any skipped branch above or a null result from the cache, keeps
            // icon null so the resource fallback runs.
            if (bgBitmap != null) {
                icon = GameUtils.toDrawable(context, bgBitmap);
            }
        }

        // Resolved even when a config image was found, because the label fallback comes from the
        // style too.
        ButtonStyle s = ButtonStyle.resolveStyle(channel, mode);

        int iconRes = s.smallIconRes;
        Resources skinRes = null;
        Resources res = null;
        // With a ready skin, the style's id is translated to the skin's id and drawn from skin
        // resources, while strings still come from the origin resources; without a skin, both come
        // from the context.
        if (SkinManager.getInstance().isSkinReady()) {
            iconRes = SkinManager.getInstance().getId(iconRes);
            skinRes = SkinManager.getInstance().getSkinResources();
            res = SkinManager.getInstance().getOriginResources();
        } else {
            skinRes = context.getResources();
            res = skinRes;
        }
        // If the skin reports ready but supplies no resources, everything reverts to the
        // untranslated id and the context's resources.
        if (null == skinRes) {
            iconRes = s.smallIconRes;
            skinRes = context.getResources();
            res = skinRes;
        }

        // Runs only when no config image produced a drawable.
        if (null == icon) {
            try {
                // A translated id of 0 is not used; the drawable is then loaded by the style's own
                // id from res.
                if (iconRes == 0) {
                    icon = res.getDrawable(s.smallIconRes);
                } else {
                    icon = skinRes.getDrawable(iconRes);
                }
            } catch (Resources.NotFoundException exception) {
                // A missing id, such as INHERIT's -1 small image when it reaches getDrawable, is
                // logged here, and the button is still built with a null icon.
                AlerterLog.logException(exception);
            }
        }
        // Configured text wins. A null or empty result falls back to the style's labelRes read
        // from res; for example, R.string.noah_game__wechat for WECHAT.
        String hint = resolveLabel(channel, mode, largeStyle);
        String choiceLabel = (TextUtils.isEmpty(hint)) ? res.getString(s.labelRes) : hint;
        return new ButtonContent(choiceLabel, icon);
    }

    /**
     * Mode 3 asks for the non-large method label and mode 2 for the method hint. Every other mode
     * asks for the label matching largeStyle, which both callers compute as true for those modes.
     */
    private static String resolveLabel(LoginType channel, int mode, boolean largeStyle) {
        SessionState conf;
        if (mode == 3) {
            conf = SdkContext.getRuntimeConfig();
            return conf.getMethodLabel(false, channel);
        } else if (mode == 2) {
            conf = SdkContext.getRuntimeConfig();
            return conf.getMethodHint(channel);
        }

        conf = SdkContext.getRuntimeConfig();
        String label = conf.getMethodLabel(largeStyle, channel);
        return label;
    }

    /**
     * Same flow as createButtonContent, but for the full-size button. The config image is the
     * background image sized to two button dimensions, and the fallback drawable is the style's
     * iconRes. A text color is added.
     */
    public static ButtonContent createButtonContentWithColor(Context context, LoginType channel, int mode) {
        if (LoginType.UNKNOWN == channel) {
            channel = LoginType.GUEST; // Unknown falls back to guest.
        }


        boolean largeStyle = !(
                (mode == 2) ||
                        (mode == 3));

        Drawable icon = null;
        // Width and height come from two separate dimensions in the origin resources, so this
        // bitmap, unlike the small icon, need not be square.
        int width = SkinManager.getInstance().getOriginResources().getDimensionPixelOffset(R.dimen.noah_game__channel_btn_size_149);
        int height = SkinManager.getInstance().getOriginResources().getDimensionPixelOffset(R.dimen.noah_game__channel_btn_size_42);

        SessionState conf = SdkContext.getRuntimeConfig();
        String gameId = SdkContext.getInstance().getGameId();
        // A non-null, initialized game config, a context, a non-empty game id and a channel are
        // all required before any config image is tried.
        if (null != conf.gameConfig && conf.gameConfig.initialized && null != context && !TextUtils.isEmpty(gameId) && null != channel) {
            Bitmap bgBitmap;

            GameConfig.LoginChannel cc = conf.gameConfig.channelsByType.get(channel);
            bgBitmap = null;
            if (null != cc) {
                GameConfig.ChannelIconStyle iconStyle = cc.channelIcon;
                // Large style reads channelIcon's background and other styles read icon's
                // background, each only when hasBackground is set.
                if (largeStyle) {
                    if (null != iconStyle
                            && iconStyle.hasBackground) {
                        bgBitmap = BitmapCache.getInstance().getBitmap(iconStyle.background, width, height);
                    }
                } else {
                    GameConfig.IconStyle style = cc.icon;
                    if (style != null && style.hasBackground) {
                        bgBitmap = BitmapCache.getInstance().getBitmap(style.background, width, height);
                    }
                }
            }

            // A null bitmap keeps icon null, so the resource drawable below is used.
            icon = (null != bgBitmap) ? GameUtils.toDrawable(context, bgBitmap) : null;
        }

        ButtonStyle s = ButtonStyle.resolveStyle(channel, mode);

        // Uses iconRes, the full-size image, where the small variant uses smallIconRes; for
        // QUICK_LOGIN in mode 1 this id is -1.
        int iconRes = s.iconRes;
        Resources skinRes = null;
        Resources res = null;
        if (SkinManager.getInstance().isSkinReady()) {
            iconRes = SkinManager.getInstance().getId(iconRes);
            skinRes = SkinManager.getInstance().getSkinResources();
            res = SkinManager.getInstance().getOriginResources();
        } else {
            skinRes = context.getResources();
            res = skinRes;
        }
        if (null == skinRes) {
            iconRes = s.iconRes;
            skinRes = context.getResources();
            res = skinRes;
        }

        // Same fallback as the small variant: a translated id of 0 loads the untranslated iconRes
        // from res, and a NotFoundException is logged and leaves icon null.
        if (null == icon) {
            try {
                if (iconRes == 0) {
                    icon = res.getDrawable(s.iconRes);

                } else {
                icon = skinRes.getDrawable(iconRes);

                }
            } catch (Resources.NotFoundException exception) {
                AlerterLog.logException(exception);
            }
        }
        String hint = resolveLabel(channel, mode, largeStyle);
        String choiceLabel = (TextUtils.isEmpty(hint)) ? res.getString(s.labelRes) : hint;

        // A configured color for this channel and style takes priority; a null result takes the
        // style's colorRes instead.
        Integer color = SdkContext.getRuntimeConfig().getMethodColor(largeStyle, channel);
        // Fall back to the style's color resource.
        if (null == color) {
            int colorRes = s.colorRes;
            // Resources.getColor(int, Theme) exists from API 23, so SDK_INT > 22 uses it with no
            // theme, and older versions use the single-argument form.
            color = new Integer((Build.VERSION.SDK_INT > 22) ? res.getColor(colorRes, null) : res.getColor(colorRes));
        }

        // The resolved color is unboxed into the three-argument constructor in place of the -1
        // default.
        return new ButtonContent(choiceLabel, icon, color);

    }

    /**
     * Immutable result of the builders: a label, a drawable that is null when no image resolved,
     * and a text color that is -1 when built through the two-argument constructor.
     */
    public static final class ButtonContent {
        public final Drawable icon;
        public final String label;
        public final int color;

        public ButtonContent(String label, Drawable icon) {
            this(label, icon, -1);
        }

        public ButtonContent(String label, Drawable icon, int textColor) {
            this.icon = icon;
            this.label = label;
            this.color = textColor;
        }
    }

    /**
     * Wraps a ButtonContent with an optional extra label, which is null when built from the
     * content alone.
     */
    public static final class ButtonLabel {
        public final ButtonContent content;
        public final String label;

        public ButtonLabel(ButtonContent content) {
            this(content, null);
        }

        public ButtonLabel(ButtonContent content, String label) {
            this.content = content;
            this.label = label;
        }
    }

    /**
     * Holds a ButtonContent with a label and enabled and primary flags, all fixed at construction.
     */
    public static final class ButtonState {
        public final ButtonContent content;
        public final String label;
        public final boolean enabled;
        public final boolean primary;

        public ButtonState(ButtonContent content, String label, boolean enabled, boolean primary) {
            this.content = content;
            this.label = label;
            this.enabled = enabled;
            this.primary = primary;
        }
    }

    /**
     * Resource ids behind one channel button in one mode: small icon, full icon, label string and
     * text color. A -1 marks an image slot with no drawable, as for INHERIT's small icon and
     * QUICK_LOGIN's full icon.
     */
    public static final class ButtonStyle {
        public final int smallIconRes;
        public final int iconRes;
        public final int labelRes;
        public final int colorRes;

        private ButtonStyle(int smallIconRes, int iconRes, int labelRes, int colorRes) {
            this.smallIconRes = smallIconRes;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.colorRes = colorRes;
        }

        // Mode 1 uses the channel-login images, mode 2 the bind images, any other mode the switch-login images.
        static ButtonStyle resolveStyle(LoginType channel, int mode) {
            switch (mode) {
                // default is listed first, but case 2 and case 1 are still matched by value, so
                // this table serves mode 3, 0 and every other value.
                default:
                    // Channels with no case here, such as QUICK_LOGIN and MORE, reach the break
                    // and get the unknown style at the end.
                    switch (channel) {
                        case FACEBOOK:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_facebook_small,
                                    R.drawable.noah_game__switch_login_facebook,
                                    R.string.noah_game__facebook,
                                    R.color.noah_game__button_font_03);
                        case TWITTER:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_twitter_small,
                                    R.drawable.noah_game__switch_login_twitter,
                                    R.string.noah_game__twitter,
                                    R.color.noah_game__button_font_03);
                        case GOOGLE:
                            // Google Play Games uses button_font_02 in every mode; every other
                            // listed channel uses button_font_03.
                            return new ButtonStyle(R.drawable.noah_game__switch_login_playgames_small,
                                    R.drawable.noah_game__switch_login_playgames,
                                    R.string.noah_game__google_play_games,
                                    R.color.noah_game__button_font_02);
                        case GUEST:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_guest_small,
                                    R.drawable.noah_game__switch_login_guest,
                                    R.string.noah_game__guest,
                                    R.color.noah_game__button_font_03);
                        case WECHAT:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_wechat_small,
                                    R.drawable.noah_game__switch_login_wechat,
                                    R.string.noah_game__wechat,
                                    R.color.noah_game__button_font_03);
                        case QQ:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_qq_small,
                                    R.drawable.noah_game__switch_login_qq,
                                    R.string.noah_game__qq,
                                    R.color.noah_game__button_font_03);
                        case INHERIT:
                            return new ButtonStyle(-1,
                                    R.drawable.noah_game__switch_login_transfer,
                                    R.string.noah_game__inherit,
                                    R.color.noah_game__button_font_03);
                        case VK:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_vk_small,
                                    R.drawable.noah_game__switch_login_vk,
                                    R.string.noah_game__vk,
                                    R.color.noah_game__button_font_03);
                        case LINE:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_line_small,
                                    R.drawable.noah_game__switch_login_line,
                                    R.string.noah_game__line,
                                    R.color.noah_game__button_font_03);
                        case NOAH:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_platform_small,
                                    R.drawable.noah_game__switch_login_platform,
                                    R.string.noah_game__noah_account,
                                    R.color.noah_game__button_font_03);
                        case MOBILE:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_phone_small,
                                    R.drawable.noah_game__switch_login_phone,
                                    R.string.noah_game__mobile,
                                    R.color.noah_game__button_font_03);
                    }
                    break;
                case 2:
                    // The bind table has no INHERIT, QUICK_LOGIN or MORE entry, and GUEST reuses
                    // the switch-login images in both image slots.
                    switch (channel) {
                        case FACEBOOK:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_facebook_small,
                                    R.drawable.noah_game__uc_bind_facebook,
                                    R.string.noah_game__facebook,
                                    R.color.noah_game__button_font_03);
                        case TWITTER:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_twitter_small,
                                    R.drawable.noah_game__uc_bind_twitter,
                                    R.string.noah_game__twitter,
                                    R.color.noah_game__button_font_03);
                        case GOOGLE:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_playgames_small,
                                    R.drawable.noah_game__uc_bind_playgames,
                                    R.string.noah_game__google_play_games,
                                    R.color.noah_game__button_font_02);
                        case GUEST:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_guest_small,
                                    R.drawable.noah_game__switch_login_guest,
                                    R.string.noah_game__guest,
                                    R.color.noah_game__button_font_03);
                        case WECHAT:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_wechat_small,
                                    R.drawable.noah_game__uc_bind_wechat,
                                    R.string.noah_game__wechat,
                                    R.color.noah_game__button_font_03);
                        case QQ:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_qq_small,
                                    R.drawable.noah_game__uc_bind_qq,
                                    R.string.noah_game__qq,
                                    R.color.noah_game__button_font_03);
                        case VK:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_vk_small,
                                    R.drawable.noah_game__uc_bind_vk,
                                    R.string.noah_game__vk,
                                    R.color.noah_game__button_font_03);
                        case LINE:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_line_small,
                                    R.drawable.noah_game__uc_bind_line,
                                    R.string.noah_game__line,
                                    R.color.noah_game__button_font_03);
                        case NOAH:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_platform_small,
                                    R.drawable.noah_game__uc_bind_platform,
                                    R.string.noah_game__noah_account,
                                    R.color.noah_game__button_font_03);
                        case MOBILE:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_phone_small,
                                    R.drawable.noah_game__uc_bind_phone,
                                    R.string.noah_game__mobile,
                                    R.color.noah_game__button_font_03);
                    }
                    break;

                case 1:
                    // Only this table lists QUICK_LOGIN, which has no full-size image, and MORE;
                    // QQ here reuses the switch-login images rather than channel-login ones.
                    switch (channel) {
                        case FACEBOOK:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_facebook_small,
                                    R.drawable.noah_game__channel_login_facebook,
                                    R.string.noah_game__facebook,
                                    R.color.noah_game__button_font_03);
                        case TWITTER:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_twitter_small,
                                    R.drawable.noah_game__channel_login_twitter,
                                    R.string.noah_game__twitter,
                                    R.color.noah_game__button_font_03);
                        case GOOGLE:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_playgames_small,
                                    R.drawable.noah_game__channel_login_playgames,
                                    R.string.noah_game__google_play_games,
                                    R.color.noah_game__button_font_02);
                        case GUEST:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_guest_small,
                                    R.drawable.noah_game__channel_login_guest,
                                    R.string.noah_game__guest,
                                    R.color.noah_game__button_font_03);
                        case WECHAT:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_wechat_small,
                                    R.drawable.noah_game__channel_login_wechat,
                                    R.string.noah_game__wechat,
                                    R.color.noah_game__button_font_03);
                        case QQ:
                            return new ButtonStyle(R.drawable.noah_game__switch_login_qq_small,
                                    R.drawable.noah_game__switch_login_qq,
                                    R.string.noah_game__qq,
                                    R.color.noah_game__button_font_03);
                        case VK:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_vk_small,
                                    R.drawable.noah_game__channel_login_vk,
                                    R.string.noah_game__vk,
                                    R.color.noah_game__button_font_03);
                        case QUICK_LOGIN:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_quicklogin_small,
                                    -1,
                                    R.string.noah_game__quick_login,
                                    R.color.noah_game__button_font_03);
                        case INHERIT:
                            return new ButtonStyle(-1,
                                    R.drawable.noah_game__channel_login_transfer,
                                    R.string.noah_game__inherit,
                                    R.color.noah_game__button_font_03);
                        case LINE:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_line_small,
                                    R.drawable.noah_game__channel_login_line,
                                    R.string.noah_game__line,
                                    R.color.noah_game__button_font_03);
                        case NOAH:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_platform_small,
                                    R.drawable.noah_game__channel_login_platform,
                                    R.string.noah_game__noah_account,
                                    R.color.noah_game__button_font_03);
                        case MOBILE:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_phone_small,
                                    R.drawable.noah_game__channel_login_phone,
                                    R.string.noah_game__mobile,
                                    R.color.noah_game__button_font_03);
                        case MORE:
                            return new ButtonStyle(R.drawable.noah_game__channel_login_more_small,
                                    R.drawable.noah_game__channel_login_more,
                                    R.string.noah_game__login_channel_more,
                                    R.color.noah_game__button_font_03);
                    }
                    break;
            }

            // Reached for channels a table does not list: both image ids are -1, the label is the
            // unknown string, and the color is button_font_01.
            return new ButtonStyle(-1, -1, R.string.noah_game__unknown, R.color.noah_game__button_font_01);
        }
    }
}
