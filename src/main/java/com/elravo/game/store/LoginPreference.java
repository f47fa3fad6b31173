/*
 * Keeps the current login record in a preference under the given key and holds it in memory after
 * the first load or save. Every save is also passed, reduced to its base fields, to a LoginStore
 * under the same key, and the removal methods clear matching data in both places. cachedAccount is
 * set only by loadAccount or saveAccount, so markExpired, removeToken and removeAccount change
 * nothing here until one of those has run.
 */
package com.elravo.game.store;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.core.storage.DefaultPreference;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;

public final class LoginPreference extends DefaultPreference {
   public final LoginStore accountStore;
   private LoginInfo cachedAccount;
   private final String storeKey;

   public LoginPreference(Context context, String key) {
      super(context, key, "login");
      this.storeKey = key;
      this.accountStore = new LoginStore(this.storeKey);
   }

   /**
    * A parse failure returns null and leaves the cache empty, so the next call tries to read the
    * preference again.
    */
   public final LoginInfo loadAccount() {
      if(this.cachedAccount == null) {
         try {
            this.cachedAccount = LoginInfo.PARSER2.parse(this.get(this.storeKey));
         } catch (Exception e) {
            return null;
         }
      }

      return this.cachedAccount;
   }

   public final void saveAccount(LoginInfo loginInfo) {
      this.cachedAccount = loginInfo;
      this.accountStore.saveAccount(this.cachedAccount.toBaseInfo());
      this.save(this.storeKey, loginInfo.toJson().toString());
   }

   public final void removeToken(String uid) {
      if(!TextUtils.isEmpty(uid)) {
         // For a guest whose account field matches, the whole record is dropped through clear;
         // otherwise only the account field is blanked and the store's copy is cleared for that
         // value.
         if(this.cachedAccount != null && LoginType.GUEST == this.cachedAccount.loginType && uid.equals(this.cachedAccount.account)) {
            this.clear();
         } else {
            if(this.cachedAccount != null) {
               this.cachedAccount.account = null;
               this.saveAccount(this.cachedAccount);
            }

            this.accountStore.clearToken(uid);
         }

      }
   }

   /**
    * Keeps the record but drops its session key and token and flags it as logged out, then
    * persists it to both stores.
    */
   public final LoginInfo markExpired() {
      if(this.cachedAccount != null) {
         this.cachedAccount.hasLoggedOut = true;
         this.cachedAccount.sessionKey = null;
         this.cachedAccount.token = null;
         this.saveAccount(this.cachedAccount);
      }

      return this.cachedAccount;
   }

   public final void removeAccount(String uid) {
      if(!TextUtils.isEmpty(uid) && this.cachedAccount != null) {
         if(uid.equals(this.cachedAccount.uid)) {
            this.clear();
         }

      }
   }

   @Override
   public final boolean clear() {
      // For a guest record, the account kept in LoginStore is also blanked before the cache is
      // dropped.
      if(this.cachedAccount != null && LoginType.GUEST == this.cachedAccount.loginType) {
         this.accountStore.clearToken(this.cachedAccount.account);
      }

      this.cachedAccount = null;
      return super.clear();
   }
}
