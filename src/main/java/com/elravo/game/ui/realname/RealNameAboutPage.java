/*
 * Shows the real-name rules text from the runtime auth handler's rulesDetail in a skinned layout.
 * Its single acknowledge button only asks the scene manager to refresh.
 */
package com.elravo.game.ui.realname;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.ui.scene.SceneBase;

public class RealNameAboutPage extends SceneBase {
    @Override
    public final View onCreateView(ViewGroup parent) {
        // The layout and every view id are resolved through SkinManager, so the active skin
        // decides which resources back these R.layout and R.id values.
        View rootView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__realname_about, parent, false);
        ((TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_about))).
                setText(SdkContext.getRuntimeConfig().authHandler.rulesDetail);
        // 我知道了
        Button button = (Button) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_i_know));
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // No result or event is reported here; dismissal is left to whatever refresh does
                // in the manager.
                manager.refresh();
            }
        }.setUnShivering());

        return rootView;
    }
}
