/*
 * Builds the security email home list from the stored account and opens the chosen entry through
 * manager.show. With a security email on the account it shows that address and offers modify
 * (311), restore (321) and unbind (331). Without one it hides the address label and offers setting
 * (301) and restore, so the list holds two or three rows. Every entry carries config.title as its
 * type, and back, by icon or system key, calls manager.refresh.
 */
package com.elravo.game.ui.security;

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
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.login.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 安全邮箱首页
 */
public class SecurityMailHomePage extends SceneBase {
    /**
     * Account loaded once when the view is built; a non-empty securityEmail decides which rows
     * appear.
     */
    private LoginInfo userInfo;
    private SecurityMailEntryAdapter adapter;
    private RecyclerView mailList;

    @Override
    public final View onCreateView(ViewGroup container) {
        userInfo = StoreManager.getInstance().loadAccount();
        SkinManager skinManager = SkinManager.getInstance();
        View view = skinManager.getLayout(activity, R.layout.noah_game__security_mail_home, container, false);

        // 返回按钮
        ImageView backButton = view.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(backButton, 20);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                manager.refresh();
            }
        }.setUnShivering());

        // The back icon is hidden when the scene config has no type; the system back key still
        // refreshes through onBackPressed.
        if (TextUtils.isEmpty(config.type)) {
            backButton.setVisibility(View.GONE);
        }
        // 标题
        TextView title = view.findViewById(skinManager.getId(R.id.noah_game__title_bar_title));
        title.setText(activity.getString(R.string.noah_game__safe_mail));
        TextView safeMail = view.findViewById(skinManager.getId(R.id.noah_game__safe_mail));
        ArrayList<SceneInfo> gridItems = new ArrayList<>();
        if (null != userInfo && !TextUtils.isEmpty(userInfo.securityEmail)) {
            safeMail.setText(activity.getString(R.string.noah_game__safe_mail_current, userInfo.securityEmail));
            // Scene code and item key are both 311, which getNextItem sends on to the code page at
            // 312.
            SceneInfo entry = new SceneInfo(311, SecurityMailItems.createItem(
                    "modify",
                    "security_email",
                    activity.getString(R.string.noah_game__safe_mail_edit),
                    311));
            entry.listener = new SceneInfo.OnSceneChangeListener() {
                @Override
                public void onSceneChange(SceneInfo entry) {
                    onItemClick(entry);
                }
            };
            entry.type = config.title;
            gridItems.add(entry);
        } else {
            safeMail.setVisibility(View.GONE);
            gridItems.add(
                    SecurityMailItems.createSettingEntry(activity, config.title, new SceneInfo.OnSceneChangeListener() {
                        @Override
                        public void onSceneChange(SceneInfo entry) {
                            onItemClick(entry);
                        }
                    }));
        }

        //找回邮箱辅助工具
        gridItems.add(
                SecurityMailItems.createRestoreEntry(activity, config.title, new SceneInfo.OnSceneChangeListener() {
                    @Override
                    public void onSceneChange(SceneInfo entry) {
                        onItemClick(entry);
                    }
                }));

        // 解绑
        if (null != userInfo && !TextUtils.isEmpty(userInfo.securityEmail)) {
            // Scene code 331 leads through getNextItem to the unbind code page at 332.
            SceneInfo entry = new SceneInfo(331, SecurityMailItems.createItem(
                    "unbind",
                    "security_email",
                    activity.getString(R.string.noah_game__safe_mail_unbind),
                    321));
            entry.listener = new SceneInfo.OnSceneChangeListener() {
                @Override
                public void onSceneChange(SceneInfo entry) {
                    onItemClick(entry);
                }
            };
            entry.type = config.title;
            gridItems.add(entry);
        }

        mailList = view.findViewById(skinManager.getId(R.id.noah_game__safe_mail_items));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        mailList.setLayoutManager(layoutManager);
        int spacePx = activity.getResources().getDimensionPixelSize(skinManager.getId(R.dimen.noah_game__padding_4));
        // A single-column GridSpacingDecoration with the same spacing both ways spaces the rows of
        // this vertical list.
        mailList.addItemDecoration(new GridSpacingDecoration(1, spacePx, spacePx));
        adapter = new SecurityMailEntryAdapter(activity, gridItems);
        mailList.setAdapter(adapter);

        return view;
    }

    /**
     * Every row routes here, and the clicked SceneInfo is shown as the next scene unchanged.
     */
    private void onItemClick(SceneInfo entry) {
        manager.show(entry);
    }

    /**
     * Consumes the back key and refreshes, like the back icon.
     */
    @Override
    public final boolean onBackPressed() {
        manager.refresh();
        return true;
    }
}
