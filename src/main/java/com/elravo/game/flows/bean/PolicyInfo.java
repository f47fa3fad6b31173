/*
 * Holds a policy notice (title, body, optional link and link title, and shown, forced and enabled
 * flags) decoded from a JSON object with numeric keys.
 */
package com.elravo.game.flows.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyInfo implements JsonDecodable {
    public String content;
    public String linkUrl;
    public boolean isForced = false;
    public boolean isEnabled = true;
    public boolean isShown = false;
    public String link;
    public String title;
    public String linkTitle;
    public static final JsonDecodable.Parser<PolicyInfo> PARSER = new JsonDecodable.Parser<PolicyInfo>() {
        public final PolicyInfo parse(String content) throws JSONException {
            return new PolicyInfo(new JSONObject(content));
        }
    };

    public PolicyInfo() {
    }

    /**
     * A missing "1" leaves the policy enabled, while missing "2" and "4" give false.
     */
    public PolicyInfo(JSONObject object) {
        this.isEnabled = object.optBoolean("1", true);
        this.isForced = object.optBoolean("2", false);
        this.isShown = object.optBoolean("4", false);
        this.title = object.optString("3", null);
        this.content = object.optString("5", null);
        // The link is read only when the content is non-empty, and linkUrl only when linkTitle is
        // non-empty. Otherwise each stays null, whatever keys "6" and "8" hold.
        this.link = TextUtils.isEmpty(this.content) ? null : object.optString("6", null);
        this.linkTitle = object.optString("7", null);
        this.linkUrl = TextUtils.isEmpty(this.linkTitle) ? null : object.optString("8", null);
    }
}
