/*
 * Collects a name and ID number, with an optional region picker fed by the stored config, and
 * submits them for real-name verification. The selected zone field is shared by the picker
 * callback, the ID-label refresh and the submit handler. On success the page opens the update page
 * as a dialog scene, passing a new RealNameInfo with the entered data, zone, needAas and
 * realnameType. The negative button reports an ErrorResult without a server call, with a different
 * ApiError code in the forced scene type. Logout errors go to manager.onError, and other errors
 * show their reason as a toast.
 */
package com.elravo.game.ui.realname;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.ntstr.NtSdkTagParser;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.realname.RealnameGuideInfo;
import com.elravo.game.api.realname.RealnameVerifyRequest;
import com.elravo.game.api.realname.RealnameVerifyResult;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.login.CountryCode;
import com.elravo.game.ui.login.CountryCodeAdapter;
import com.elravo.game.widgets.LoadingManager;

import java.util.ArrayList;

public class RealNameVerifyPage extends SceneBase {

    TextView messageView;
    EditText nameInput;
    EditText idInput;
    TextView idTitleView;
    TextView zoneTitleView;
    /**
     * Stays null when the stored config yields no zones; every reader here checks it for null.
     */
    CountryCode zone;

    /**
     * Keeps the ID hint and title matched to zone: only a non-null, non-China zone gets passport
     * wording. It has to run after every change to zone, or the labels show the previous region.
     */
    private void refreshIdLabels() {
        if (zone != null && !zone.isChina()) {
            idInput.setHint(R.string.noah_game__realname_id_hint);
            idTitleView.setText(R.string.noah_game__realname_passport);
        } else {
            idInput.setHint(R.string.noah_game__realname_idcard_hint);
            idTitleView.setText(R.string.noah_game__realname_id);
        }
    }

    @Override
    public final View onCreateView(ViewGroup parent) {
        View rootView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__realname_verify, parent, false);
        messageView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_msg));
        RealnameGuideInfo rgi = SdkContext.getRuntimeConfig().authHandler;
        // Must be a RealNameInfo; its name and idNumber are prefilled only when non-empty, and the
        // submit handler overwrites them.
        final RealNameInfo info = (RealNameInfo) this.config.result;
        // this.info is the scene's own info, separate from the local RealNameInfo. Its text is
        // used when non-empty, otherwise the configured guideText is shown.
        String msg = TextUtils.isEmpty(this.info.text) ? rgi.guideText : this.info.text;
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(msg), null, messageView);
        nameInput = (EditText) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_name));
        idInput = (EditText) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_id));
        if (!TextUtils.isEmpty(info.name)) {
            nameInput.setText(info.name);
        }
        if (!TextUtils.isEmpty(info.idNumber)) {
            idInput.setText(info.idNumber);
        }
        idTitleView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_id_title));
        // The first parsed zone becomes the default selection, and the labels are refreshed to
        // match it.
        final ArrayList<CountryCode> zones = GameUtils.parseCategoryList(StoreManager.getInstance().loadConfig().content);
        if (!zones.isEmpty()) {
            zoneTitleView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_zone_title));
            zone = zones.get(0);
            zoneTitleView.setText(zone.name);
            refreshIdLabels();
            // With exactly one zone the dropdown arrow is hidden and no click listener is
            // attached, so the region cannot change.
            if (zones.size() == 1) {
                ((ImageView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_zone_list))).setVisibility(View.GONE);
            } else {
                rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_zone)).setOnClickListener(new CustomClickListener() {
                    @Override
                    public final void onCustomClick(final View v) {
                        // Popup size comes from skin dimensions. It is made focusable so it takes
                        // input while it is shown.
                        final int width, height;
                        width = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__drop_down_width);
                        height = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__drop_down_height);
                        final PopupWindow pop = new PopupWindow();
                        pop.setWidth(width);
                        pop.setHeight(height);
                        pop.setFocusable(true);

                        View root = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__realname_country_zone_list, null, false);
                        RecyclerView countryCodes = (RecyclerView) root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__countries_codes));
                        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        countryCodes.setLayoutManager(llm);
                        RecyclerView.Adapter adapter = new CountryCodeAdapter(activity, zones, new CountryCodeAdapter.CountryCodeListener() {
                            @Override
                            public final void onCountrySelected(CountryCode countryCode) {
                                zone = countryCode;
                                zoneTitleView.setText(zone.name);
                                refreshIdLabels();
                                pop.dismiss();
                            }
                        });
                        countryCodes.setAdapter(adapter);
                        pop.setContentView(root);
                        // The y offset of minus the anchor's height lifts the popup so its top
                        // lines up with the zone row's top, covering the row instead of opening
                        // below it.
                        pop.showAsDropDown(v, 0, -v.getHeight());
                    }
                }.setUnShivering());
            }
        }

        // 渲染界面 rn_negative;
        Button button = (Button) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_negative));
        // In the forced scene type the negative button is relabelled as quit.
        if (FlowScene.REAL_NAME_FORCE == manager.getSceneType()) {
            button.setText(activity.getString(R.string.noah_game__realname_quit));
        }
        // 跳过
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                SceneResult sceneResult = config.result;
                SceneResult.ErrorResult errorResult = new SceneResult.ErrorResult(sceneResult.scene, sceneResult.code, sceneResult.message);
                // The user's choice is reported as an ErrorResult copied from the incoming result:
                // ApiError 10005 in the forced scene type, 10003 otherwise.
                if (FlowScene.REAL_NAME_FORCE == manager.getSceneType()) {
                    manager.onEvent(errorResult.setError(new ApiError(10005, null)));
                } else {
                    manager.onEvent(errorResult.setError(new ApiError(10003, null)));
                }
            }
        }.setUnShivering());

        // 提交认证
        button = (Button) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_positive));
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                final String name = nameInput.getText().toString();
                final String idNumber = idInput.getText().toString();
                // The region id is the zone code as a decimal string, or empty when no zone was
                // loaded.
                final String regionId = zone == null ? "" : "" + zone.code;

                LoadingManager.getInstance().show(activity);
                // The input is written back to info before the request is sent. A later
                // onCreateView with the same result therefore prefills it, whatever the outcome of
                // the call.
                info.name = name;
                info.idNumber = idNumber;
                new RealnameVerifyRequest(name, idNumber, regionId).fetchAsync(new ResultCallback<RealnameVerifyResult>() {

                    @Override
                    public final void onSuccess(RealnameVerifyResult value) {
                        LoadingManager.getInstance().dismiss();
                        // The update page receives zone, name and ID as submitted. needAas decides
                        // whether it shows the region row, and realnameType fills its type line.
                        SceneInfo sceneInfo = new SceneInfo(12, RealNameDialogs.createDialog("rn_update", "rn_verify", ""));
                        RealNameInfo updateInfo = new RealNameInfo(manager.getSceneType(), 11, "rn_update");
                        updateInfo.zone = zone;
                        updateInfo.name = name;
                        updateInfo.idNumber = idNumber;
                        updateInfo.showRegion = value.needAas;
                        updateInfo.idType = value.realnameType;
                        sceneInfo.result = updateInfo;
                        manager.show(sceneInfo);
                    }

                    @Override
                    public final void onError(int errorCode, ApiError error) {
                        // 登出则中断流程，反之需要提示
                        LoadingManager.getInstance().dismiss();
                        // A logout ends the flow through manager.onError. Other errors only toast
                        // a non-empty reason and keep the form open for another attempt.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                            return;
                        }
                        if (error != null && !TextUtils.isEmpty(error.getReason())) {
                            showToast(error.getReason());
                        }
                    }
                });
            }
        }.setUnShivering());

        return rootView;
    }
}
