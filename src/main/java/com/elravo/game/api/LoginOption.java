/*
 * Immutable holder for one login choice shown to the user: its label, key, icon URL and the login
 * types it covers.
 */
package com.elravo.game.api;

import com.elravo.game.flows.bean.LoginType;

import java.util.ArrayList;

public final class LoginOption {
    public final ArrayList<LoginType> loginTypes;
    final String key;
    final String iconUrl;
    public final String label;

    public LoginOption(String label, String key, String iconUrl, ArrayList<LoginType> loginTypes) {
        this.loginTypes = loginTypes;
        this.key = key;
        this.iconUrl = iconUrl;
        this.label = label;
    }
}
