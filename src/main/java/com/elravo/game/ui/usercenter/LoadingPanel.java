/*
 * Inflates the skinned loading layout and returns it, first setting the age-tips icon to GONE;
 * that icon is looked up through the activity, not inside the newly inflated view.
 */
package com.elravo.game.ui.usercenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.ui.scene.SceneBase;

public class LoadingPanel extends SceneBase {

    public LoadingPanel() {
    }

    @Override
    public final View onCreateView(ViewGroup viewgroup) {
        View view = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__loading_layout, viewgroup, false);
        ImageView ageTipsIcon = (ImageView)activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
        ageTipsIcon.setVisibility(8);
        return view;
    }
}
