/*
 * Shows the last step of a password reset: a success message with two ways out. The button opens
 * platform login built from config.type and info.text. Close returns to the scene keyed by
 * config.type and posts code 10012 on the event bus under the NOAH login type name.
 */
package com.elravo.game.ui.account.reset;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.core.bus.EventBus;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.scene.SceneBase;

import org.json.JSONObject;

/**
 * Reset password result page
 */
public class ResetResultPage extends SceneBase {

    private SkinManager skinManager;

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        View rootView = skinManager.getLayout(activity, R.layout.noah_game__channel_login_platform_reset_result, container, false);
        TextView closeView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__close));
        // Widens the close view's touch area by 20 dp on each side.
        ViewUtils.expandViewTouchDelegateDp(closeView, 20);
        closeView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                manager.showByKey(config.type);
                // Any exception while building the JSON or posting it is ignored, and the scene
                // change above has already happened by then.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 10012);
                    EventBus.getInstance().post(LoginType.NOAH.name(), obj);
                } catch (Exception e) {
                }
            }
        }.setUnShivering());

        TextView tips = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__tips));
        tips.setText(activity.getString(R.string.noah_game__noah_account_reset_pwd_success));
        Button positiveButton = (Button) rootView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Opens platform login with the same config.type and info.text this page was
                // shown with.
                manager.show(LoginItemFactory.createPlatformLoginItem(config.type, info.text));
            }
        }.setUnShivering());
        return rootView;
    }

}
