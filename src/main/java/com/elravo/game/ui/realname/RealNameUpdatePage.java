/*
 * Shows the name, ID number and ID type the user submitted on the verify page, which arrive as a
 * RealNameInfo in config.result, and asks for confirmation. The about link opens the rules page as
 * a dialog scene, and the re-fill button only calls manager.refresh. Confirm sends the stored
 * name, ID and region through RealnameUpdateRequest. Success forwards the returned business code
 * as the payload of an ErrorResult copied from the incoming result. A logout error hands control
 * to manager.onError; other errors only show their reason as a toast.
 */
package com.elravo.game.ui.realname;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.core.model.ApiError;
import com.elravo.core.ntstr.NtSdkTagParser;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.realname.RealnameUpdateRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.login.CountryCode;
import com.elravo.game.widgets.LoadingManager;

public class RealNameUpdatePage extends SceneBase {

    TextView messageView;
    /**
     * Copied from the incoming RealNameInfo; a null value selects the ID-card wording and an empty
     * region id.
     */
    CountryCode zone;
    TextView aboutView;
    TextView nameView;
    TextView idView;
    TextView typeView;

    @Override
    public final View onCreateView(ViewGroup parent) {
        View rootView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__realname_update, parent, false);

        // config.result has to be a RealNameInfo, as the verify page's success path sets it; any
        // other result type makes this cast throw ClassCastException.
        final RealNameInfo info = (RealNameInfo) this.config.result;
        this.zone = info.zone;

        // 描述
        messageView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_msg));
        String content = SdkContext.getRuntimeConfig().authHandler.ownershipConfirm;
        // The ownershipConfirm text goes through NtSdkTagParser before it reaches the view, so
        // tagged markup is rendered rather than shown raw.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(content), null, messageView);

        // 关于
        aboutView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_update_about));
        int textColor = SkinManager.getInstance().getColor(R.color.noah_game__realname_text_highlight);
        String aboutString = activity.getString(R.string.noah_game__realname_about_title_with_underline);
        try {
            int[] colors = {textColor};
            String[] texts = {aboutString};
            // An empty title leaves nothing to span, so throwing here jumps to the catch, which
            // sets the plain text instead.
            if (TextUtils.isEmpty(aboutString)) {
                throw new Exception("error!");
            }

            SpannableString spannableString = new SpannableString(aboutString);
            // The loop runs once, for i = 0, over the single-entry arrays. Because text is
            // aboutString itself, indexOf gives 0 and end is its length. For example, a
            // 5-character title gets underline and colour on the range 0 to 5.
            for (int i = 0; i <= 0; i++) {
                String text = texts[i];
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colors[i]);
                int start = aboutString.indexOf(text);
                int end = start + text.length();
                spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            aboutView.setText(spannableString);
        } catch (Exception e) {
            aboutView.setText(aboutString);
        }
        aboutView.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                SceneInfo sceneInfo = new SceneInfo(12, RealNameDialogs.createDialog("rn_about", "rn_update", ""));
                // The dialog's result carries the manager's current scene type together with the
                // rn_about message key used by the dialog MenuItem.
                sceneInfo.result = new RealNameInfo(manager.getSceneType(), 13, "rn_about");
                manager.show(sceneInfo);
            }
        }.setUnShivering());
        // Any exception here is ignored, for example a skin layout without the region row. The
        // page then keeps whatever visibility that layout declares.
        try {
            rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_update_about_region)).
                    setVisibility(info.showRegion ? View.VISIBLE : View.GONE);
        } catch (Exception ignore) {
        }

        // 姓名
        nameView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_update_name));
        nameView.setText(activity.getString(R.string.noah_game__realname_update_name, info.name));
        // 身份证号
        idView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_update_id));
        // Only a non-null, non-China zone switches the line to passport wording; a null zone uses
        // the ID-card label.
        if (zone != null && !zone.isChina()) {
            idView.setText(activity.getString(R.string.noah_game__realname_update_passport, info.idNumber));
        } else {
            idView.setText(activity.getString(R.string.noah_game__realname_update_id, info.idNumber));
        }
        // 实名认证类型
        typeView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_update_type));
        typeView.setText(activity.getString(R.string.noah_game__realname_update_type, info.idType));

        // 重新填写
        Button button = (Button) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_negative));
        button.setText(activity.getString(R.string.noah_game__realname_rewrite));
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // Re-fill sends nothing to the server; it only refreshes through the manager.
                manager.refresh();
            }
        }.setUnShivering());

        // 确认信息
        button = (Button) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__realname_positive));
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // Values are read from info rather than the views, so exactly what the verify page
                // submitted is sent.
                final String name = info.name;
                final String idNumber = info.idNumber;
                // The region id is the zone code as a string, for example code 7 becomes "7"; with
                // no zone it is empty.
                final String regionId = zone != null ? "" + zone.code : "";

                // Each callback below dismisses this overlay first, so it comes down whichever way
                // the request ends.
                LoadingManager.getInstance().show(activity);

                new RealnameUpdateRequest(name, idNumber, regionId).fetchAsync(new ResultCallback<String>() {

                    @Override
                    public final void onSuccess(String bizCode) {
                        LoadingManager.getInstance().dismiss();
                        SceneResult sceneResult = config.result;
                        // The manager receives the incoming result's scene, code and message as an
                        // ErrorResult, with the server's bizCode attached as payload; what follows
                        // is decided there.
                        SceneResult.ErrorResult errorResult = new SceneResult.ErrorResult(sceneResult.scene, sceneResult.code, sceneResult.message);
                        manager.onEvent(errorResult.setPayload(bizCode));
                    }

                    @Override
                    public final void onError(int errorCode, ApiError error) {
                        // 登出则中断流程，反之需要提示
                        LoadingManager.getInstance().dismiss();
                        // A logout error ends the flow through manager.onError, and the return
                        // keeps a toast from also appearing.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                            return;
                        }
                        // Other errors leave the user on this page. A toast shows only when the
                        // error is non-null and has a non-empty reason.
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
