/*
 * Persists a base login record as JSON under one key, through an external file store and an inner
 * preference store that share the key and the name "simple.login". The record is parsed on first
 * read and kept in memory. LoginPreference writes to it through saveAccount and clearToken;
 * saveAccount merges new values into the loaded record field by field and writes only when
 * something changed.
 */
package com.elravo.game.store;

import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.storage.DefaultPreference;
import com.elravo.core.storage.ExtFileStore;
import com.elravo.core.storage.PersistenceStore;
import com.elravo.core.storage.Store;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.BaseLoginInfo;

import org.json.JSONObject;

public final class LoginStore extends PersistenceStore {
   private BaseLoginInfo account;
   private boolean accountLoaded = false;
   private final String storeKey;

   public LoginStore(String key) {
      this.storeKey = key;
   }

   @Override
   protected final ExtFileStore getExtFileStore() {
      return new ExtFileStore(SdkContext.getInstance().appContext, this.storeKey, "simple.login", false);
   }

   @Override
   protected final Store getInnerStore() {
      return new DefaultPreference(SdkContext.getInstance().appContext, this.storeKey, "simple.login");
   }

   /**
    * accountLoaded is set only after a successful parse, so a failed read returns null and is
    * retried on the next call.
    */
   public final synchronized BaseLoginInfo loadAccount() {
      LoggingCore.d("readLocalAccount");
      if(this.accountLoaded) {
         return this.account;
      } else {
         if(this.account == null) {
            try {
               this.account = BaseLoginInfo.PARSER.parse(this.read(this.storeKey));
               this.accountLoaded = true;
            } catch (Exception e) {
               this.account = null;
            }
         }

         return this.account;
      }
   }

   /**
    * Loads the stored record first so the comparison below runs against what is persisted and not
    * only against what is in memory.
    */
   final void saveAccount(BaseLoginInfo newInfo) {
      if(this.account == null) {
         this.account = this.loadAccount();
      }

      boolean needsSave = false;
      if(this.account == null) {
         this.account = newInfo;
         needsSave = true;
      } else {
         // An empty incoming account never erases a stored one; only a different non-empty value
         // replaces it.
         if(!TextUtils.equals(this.account.account, newInfo.account) && !TextUtils.isEmpty(newInfo.account)) {
            this.account.account = newInfo.account;
            needsSave = true;
         }

         // A changed uid also takes the incoming login type, so with a stored uid "a" and an
         // incoming uid "b" both fields are replaced and saved.
         if(!TextUtils.equals(this.account.uid, newInfo.uid)) {
            this.account.uid = newInfo.uid;
            this.account.loginType = newInfo.loginType;
            needsSave = true;
         }

         if(this.account.loginType != newInfo.loginType) {
            this.account.loginType = newInfo.loginType;
            needsSave = true;
         }
      }

      // Nothing is written when every field already matched.
      if(needsSave) {
         this.save(this.storeKey, this.account.toJson().toString());
      }

   }

   /**
    * Acts only when the given value equals the stored account field; any other value, or no loaded
    * record, leaves storage unchanged.
    */
   final void clearToken(String uid) {
      if(!TextUtils.isEmpty(uid)) {
         if(this.account != null && uid.equals(this.account.account)) {
            this.account.account = null;
            // The key goes, as JSON null would read back as the text "null".
            JSONObject json = this.account.toJson();
            json.remove("3");
            this.save(this.storeKey, json.toString());
         }

      }
   }
}
