/*
 * Shows the confirmation page at the end of an email operation. The title comes from info.text,
 * the tip text is picked by config.code, and the positive button returns to the scene keyed by
 * config.type. Codes other than 303, 315 and 333 leave the layout's default tips.
 */
package com.elravo.game.ui.security;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.widgets.AlerterLog;

/**
 * 安全中心-绑定邮箱、重设邮箱、解绑邮件
 *
 */
public class SecurityMailResultPage extends SceneBase {

    @Override
    public final View onCreateView(ViewGroup parent) {
        View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__security_mail_result, parent, false);
        ((TextView) contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title))).setText(info.text);
        TextView tips = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__tips));
        switch (config.code) {
            case 303:
                tips.setText(activity.getString(R.string.noah_game__safe_mail_setting_success));
                break;
            case 315:
                //其实就是编辑邮箱
                tips.setText(activity.getString(R.string.noah_game__safe_mail_edit_success));
                break;
            case 333:
                tips.setText(activity.getString(R.string.noah_game__safe_mail_unbind_success));
                break;
        }
        Button nextTv = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__positive_button));
        nextTv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                AlerterLog.debug("entry[back]:" + config.type);
                // With an empty type there is no scene key to return to, so the manager receives
                // an ApiError with code 10007 instead of a navigation request.
                if (TextUtils.isEmpty(config.type)) {
                    manager.onError(new ApiError(10007, null));
                } else {
                    manager.showByKey(config.type);
                }
            }
        }.setUnShivering());
        return contentView;
    }
}
