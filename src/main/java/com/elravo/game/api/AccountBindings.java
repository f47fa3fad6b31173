/*
 * Holds a user's account bindings: lists of bound ids and types, a map from login type to bound
 * account, and a primary id and name that start as empty strings. Both lookups read only the map
 * and treat a null map like an empty one.
 */
package com.elravo.game.api;

import com.elravo.game.flows.bean.LoginType;

import java.util.ArrayList;
import java.util.HashMap;

public final class AccountBindings {
    public ArrayList<String> boundAccountIds = new ArrayList();
    public ArrayList<LoginType> boundTypes = new ArrayList();
    public HashMap<LoginType, BoundAccount> bindingsByType = new HashMap();
    public String primaryId = "";
    public String primaryName = "";

    public static final class BoundAccount {
        public String accountId;

        public BoundAccount(String accountId) {
            this.accountId = accountId;
        }
    }

    /**
     * Returns true only when the map exists and holds a non-null binding for this type.
     */
    public final boolean isBound(LoginType loginType) {
        return (this.bindingsByType == null || this.bindingsByType.get(loginType) == null) ? false : true;
    }

    public final String getAccountId(LoginType loginType) {
        BoundAccount boundAccount = null;
        if (this.bindingsByType != null) {
            boundAccount = this.bindingsByType.get(loginType);
        }
        return boundAccount != null ? boundAccount.accountId : null;
    }
}
