/*
 * Shows a password-reset success message with one button. In bind mode the button is relabeled as
 * a confirm and opens the item registered under config.type. Otherwise it reads the username from
 * the credentials JSON in info.text and opens a login item for it through PlatformItemFactory.
 */
package com.elravo.game.ui.account.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.AlerterLog;

import org.json.JSONObject;

public class ResetResultPage extends SceneBase {

    private SkinManager skinManager;

    boolean bindMode = false;

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        // Uses the same "bind" test as ResetPasswordPage, so both pages agree on the mode for one
        // config.
        bindMode = "bind".equals(config.type);

        View view = skinManager.getLayout(activity, R.layout.noah_game__uc_platform_reset_result, container, false);

        TextView tips = view.findViewById(skinManager.getId(R.id.noah_game__tips));
        tips.setText(activity.getString(R.string.noah_game__noah_account_reset_pwd_success));

        Button positiveButton = view.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        if(bindMode) {
            // The label changes only in bind mode. Otherwise the button keeps the text from the
            // layout.
            positiveButton.setText(skinManager.getId(R.string.noah_game__confirm_sure));
        }
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // the page data holds the credentials, so it is not logged
                AlerterLog.debug("onResultView");
                if(bindMode) {
                    // In this branch config.type is "bind", so this navigates by that key.
                    manager.showByKey(config.type);
                } else {
                    try {
                        // info.text is the credentials JSON built by ResetPasswordPage. A missing
                        // username becomes an empty string, and a parse failure leaves the page
                        // open.
                        JSONObject jUser = new JSONObject(info.text);
                        String username = jUser.optString("username", "");
                        manager.show(PlatformItemFactory.createLoginItem(config.type, username));
                    } catch (Exception e) {
                    }
                }
            }
        }.setUnShivering());

        return view;
    }

}
