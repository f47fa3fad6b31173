/*
 * Builds the reset-password options scene. It loads the stored account from StoreManager and fills
 * a vertical RecyclerView with two entries: a security-mail entry first and a reset-by-password
 * entry second. Without an account or a security email, the first entry opens a setting scene
 * through manager.show and the current-mail label is hidden. Otherwise the label shows the address
 * and the entry starts the RESET_PWD_BY_EMAIL flow for the account's uid. The back arrow and the
 * back key only refresh the manager.
 */
package com.elravo.game.ui.account.login;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.login.GridSpacingDecoration;
import com.elravo.game.ui.security.SecurityMailEntryAdapter;
import com.elravo.game.ui.security.SecurityMailItems;
import com.elravo.game.ui.usercenter.PlatformItemFactory;

import java.util.ArrayList;

public class ResetOptionsPage extends SceneBase {
    private SkinManager skinManager;
    private RecyclerView recyclerView;
    private SecurityMailEntryAdapter adapter;
    /**
     * Loaded once in onCreateView. The click listeners read this field at click time rather than
     * reloading the account.
     */
    LoginInfo accountInfo;

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        accountInfo = StoreManager.getInstance().loadAccount();

        View dialogRoot = skinManager.getLayout(activity, R.layout.noah_game__uc_platform_bind, container, false);
        ImageView cancel = dialogRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(cancel, 20);
        cancel.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                manager.refresh();
            }
        }.setUnShivering());

        TextView bindTitle = dialogRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
        bindTitle.setText(activity.getString(R.string.noah_game__noah_account_reset_password));

        //safe mail
        TextView tvEmail = dialogRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__safe_mail));
        ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
        SceneInfo safeEmailItem;
        // A missing account and an empty security email take the same branch. So the other branch
        // only runs with a loaded account, and its listener can read accountInfo.uid.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.securityEmail)) {
            tvEmail.setVisibility(View.GONE);
            // The setting entry hands the scene it creates to manager.show, which opens it on top
            // of this one.
            safeEmailItem = SecurityMailItems.createSettingEntry(activity, config.title,
                new SceneInfo.OnSceneChangeListener() {
                    @Override
                    public void onSceneChange(SceneInfo sceneInfo) {
                        manager.show(sceneInfo);
                    }
                });
        } else {
            // 当前保密邮箱
            tvEmail.setText(activity.getString(R.string.noah_game__safe_mail_current, accountInfo.securityEmail));
            String resetMail = activity.getString(R.string.noah_game__noah_account_reset_by_email);
            safeEmailItem = PlatformItemFactory.createResetPlatformItem(config.title, config.title, resetMail, new SceneInfo.OnSceneChangeListener() {
                @Override
                public void onSceneChange(SceneInfo sceneInfo) {
                    // Ignores the passed sceneInfo and hands the account uid with LoginType.NOAH
                    // to the manager's RESET_PWD_BY_EMAIL action.
                    manager.onAction(FlowScene.RESET_PWD_BY_EMAIL, accountInfo.uid, LoginType.NOAH);
                }
            });
        }
        sceneInfos.add(safeEmailItem);

        String resetPassword = activity.getString(R.string.noah_game__noah_account_reset_by_pwd);
        SceneInfo pwdItem = PlatformItemFactory.createResetPasswordItem(config.title, config.type, resetPassword, new SceneInfo.OnSceneChangeListener() {
            @Override
            public void onSceneChange(SceneInfo sceneInfo) {
                // This entry is added even without a stored account, so a tap then does nothing
                // instead of reading uid from null.
                if (accountInfo == null) {
                    return;
                }
                manager.onAction(FlowScene.RESET_PWD_BY_PWD, accountInfo.uid, LoginType.NOAH);
            }
        });
        sceneInfos.add(pwdItem);

        recyclerView = dialogRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__items));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The padding dimension id is resolved through the skin manager, and the same pixel value
        // is used for both spacing arguments of the decoration.
        int padding = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().getId(R.dimen.noah_game__padding_4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, padding, padding));

        // The adapter shows the list in insertion order, so the security-mail entry is always
        // above the password entry.
        adapter = new SecurityMailEntryAdapter(activity, sceneInfos);
        recyclerView.setAdapter(adapter);
        return dialogRoot;
    }

    @Override
    public final boolean onBackPressed() {
        // The back key and the back arrow both only refresh the manager. Unlike the login scene,
        // nothing is posted to the event bus.
        manager.refresh();
        return true;
    }
}
