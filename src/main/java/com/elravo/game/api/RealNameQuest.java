/*
 * Builds the real-name verification URL for a logged-in user instead of sending a request;
 * fetchRealNameUrl returns null when the device or session is missing, otherwise the query URL
 * from buildQueryUrl.
 */
package com.elravo.game.api;

import com.elravo.core.network.KeyValuePair;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.UserRecord;

import java.util.ArrayList;

public final class RealNameQuest extends ApiRequest {

    private LoginInfo session;

    private RealNameQuest(FlowScene flow, UserRecord deviceInfo, LoginInfo sessionInfo) {
        super(flow, deviceInfo, "/api/games/user_center/outgoings/realname", sessionInfo.uid);

        this.session = sessionInfo;
    }

    public static String fetchRealNameUrl(FlowScene scene, UserRecord deviceInfo,
                                          LoginInfo sessionInfo) {
        if (deviceInfo == null || sessionInfo == null) {
            return null;
        }

        RealNameQuest quest = new RealNameQuest(scene, deviceInfo, sessionInfo);
        return quest.buildQueryUrl();
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        // The entrance type, user ID and session token are added to the parent's data for the URL.
        ArrayList<KeyValuePair> list = super.createData();

        list.add(new KeyValuePair("type", "entrance"));
        list.add(new KeyValuePair("user_id", session.uid));
        list.add(new KeyValuePair("token", session.token));

        return list;
    }

    @Override
    public final String getUrl() {
        // Joins host and path as they are, without the trailing-slash trimming of
        // BaseQuest.getUrl.
        return SdkContext.getSettings().host + path;
    }
}
