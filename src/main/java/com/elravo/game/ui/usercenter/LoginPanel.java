/*
 * Builds the bind page from a skinned layout. It loads the stored account, fills a RecyclerView
 * through BindAdapter, and redraws the rows with refreshView: first from cached bindings, then
 * again after UserInfoRequest returns fresh ones. Row taps come back through BindListCallback into
 * the static bindChannel and confirmUnbind helpers. The fetched AccountBindings are shared with
 * UnbindConfirmListener through the runtime config, keyed by uid.
 */
package com.elravo.game.ui.usercenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.core.model.ApiError;
import com.elravo.game.api.AccountBindings;
import com.elravo.game.api.GameConfig;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UserInfoRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.BindAdapter;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.widgets.Alerter;

import java.util.ArrayList;

/**
 * The bind page (scene key "bind"): the game's login channels with the signed-in account's
 * bindings. An unbound channel starts a bind login, a bound one is unbound after a confirm dialog
 * (UnbindConfirmListener, UnbindCancelListener), and the NOAH row opens the NOAH account page
 * (BindListCallback).
 */
public class LoginPanel extends SceneBase {
    /**
     * Loaded once in onCreateView. When no account is stored it is null, so rows show no bindings
     * and no fetch is made; UnbindConfirmListener also reads it.
     */
    LoginInfo userInfo;
    /**
     * refreshView clears and refills this same list and then notifies adapter, which was built
     * with it.
     */
    private final ArrayList<ChannelEntry<ChannelEntry.ButtonState>> items = new ArrayList<>();
    private BindAdapter adapter;

    @Override
    public View onCreateView(ViewGroup container) {
        View root = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_bind, container, false);
        userInfo = StoreManager.getInstance().loadAccount();
        TextView title = root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
        title.setText(config.text);
        RecyclerView list = root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__items));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new BindAdapter(activity, R.layout.noah_game__uc_bind_item, items, new BindListCallback(this));
        list.setAdapter(adapter);
        // The first draw uses whatever bindings are already cached for this uid, so rows appear
        // before the network reply.
        refreshView();
        // The bindings the rows show come from the server each time the page opens.
        if (userInfo != null) {
            new UserInfoRequest(userInfo.uid, userInfo.token, manager.getSceneType()).fetchAsync(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Cached under the uid in the runtime config, where refreshView and
                    // UnbindConfirmListener read it back.
                    SdkContext.getRuntimeConfig().putResponse(userInfo.uid, (AccountBindings) result);
                    refreshView();
                }

                // Fetch errors are ignored, and the page keeps the rows it already shows.
                @Override
                public void onError(int code, ApiError error) {
                }
            });
        }
        return root;
    }

    /**
     * Rebuilds the rows from the enabled channels (guest aside) and the stored bindings. A bound
     * row can be unbound only when the game config allows unbinding.
     */
    void refreshView() {
        items.clear();
        SessionState state = SdkContext.getRuntimeConfig();
        AccountBindings bindings = userInfo == null ? null : state.getResponse(userInfo.uid);
        if (state.gameConfig != null) {
            for (GameConfig.LoginChannel channel : state.gameConfig.channels) {
                // Example: with channels GUEST, A enabled and B disabled, the page gets a single
                // row, for A.
                if (!channel.enabled || LoginType.GUEST == channel.type) {
                    continue;
                }
                boolean bound = bindings != null && bindings.isBound(channel.type);
                ChannelEntry.ButtonContent content = ChannelEntry.createButtonContent(activity, channel.type, 2);
                // A bound row shows the bound account id in place of the channel's default label.
                String label = bound ? bindings.getAccountId(channel.type) : content.label;
                items.add(new ChannelEntry<>(channel.type,
                        new ChannelEntry.ButtonState(content, label, bound, state.isAutoLogin())));
            }
        }
        // This also runs from the network callback, so adapter must already be set; onCreateView
        // assigns it before the first refreshView.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds a channel to the signed-in account through a bind login.
     */
    static void bindChannel(LoginPanel panel, LoginType type) {
        // Hands FlowScene.BIND_USER and the channel to the scene manager, with null as the second
        // argument; the bind flow itself runs there.
        panel.manager.onAction(FlowScene.BIND_USER, null, type);
    }

    /**
     * Asks before unbinding; the confirm button sends the unbind request.
     */
    static void confirmUnbind(LoginPanel panel, LoginType type) {
        // The dialog is non-cancelable, so it ends only through one of its two buttons; the
        // confirm button carries the type to unbind.
        Alerter.Builder.nonCancelableDialogWithTwoButtons(panel.activity,
                panel.activity.getString(R.string.noah_game__unbind_confirm_tips),
                panel.activity.getString(R.string.noah_game__go_unbind), new UnbindConfirmListener(panel, type),
                panel.activity.getString(R.string.noah_game__confirm_cancel), new UnbindCancelListener(panel)).build();
    }
}
