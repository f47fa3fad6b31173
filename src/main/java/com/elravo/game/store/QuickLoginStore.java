/*
 * Keeps quick-login records for several accounts in a secured preference, with a list of uids
 * ordered most recent first and a map from uid to parsed record. A single shared instance is tied
 * to the uid it was created with; asking for another uid replaces it, and each getInstance call
 * reloads from storage when no enabled record is found. Saving puts a uid at the front of the
 * list, writes the record's JSON under that uid, and keeps the list, the map and the stored
 * entries in step.
 */
package com.elravo.game.store;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.core.storage.SecuritySharedPreference;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QuickLoginStore extends SecuritySharedPreference {
   private static QuickLoginStore instance;
   private final String userKey;
   private final ArrayList<String> accountKeys;
   private final HashMap<String, LoginCache> cache;

   private QuickLoginStore(Context context, String uid) {
      super(context, uid, "quick");
      this.userKey = uid;
      this.accountKeys = new ArrayList<>();
      this.cache = new HashMap<>();
      this.loadAll();
   }

   /**
    * A null uid keeps the current instance whatever uid it was built for.
    */
   public static QuickLoginStore getInstance(Context context, String uid) {
      synchronized(QuickLoginStore.class) {
         if(instance == null) {
            instance = new QuickLoginStore(context, uid);
         } else if(uid != null && !uid.equals(instance.userKey)) {
            if(instance.accountKeys != null) {
               instance.accountKeys.clear();
            }

            if(instance.cache != null) {
               instance.cache.clear();
            }

            instance = new QuickLoginStore(context, uid);
         }

         // Rereads storage whenever no enabled record is held, including right after construction,
         // where loadAll has already run once.
         if(instance.noActiveAccounts()) {
            instance.loadAll();
         }

         return instance;
      }
   }

   /**
    * Removes every occurrence of the uid from the list and deletes the stored entry for each
    * match.
    */
   private synchronized void removeKey(String uid) {
      Iterator<String> iterator = this.accountKeys.iterator();
      while (iterator.hasNext()) {
         if (iterator.next().equals(uid)) {
            iterator.remove();
            super.delete(uid);
         }
      }

   }

   /**
    * The key list is rebuilt from the stored keys, but the record map is not cleared, so records
    * are added or replaced by uid. The superclass's getAllKeys is called, not this class's
    * override, which returns the in-memory list.
    */
   private void loadAll() {
      ArrayList<String> json = super.getAll();
      this.accountKeys.clear();
      this.accountKeys.addAll(super.getAllKeys());
      Iterator logCaches = json.iterator();

      while(logCaches.hasNext()) {
         String loginCache = (String)logCaches.next();
         LoginCache loginCache1 = LoginCache.fromJson(loginCache);
         String value = loginCache1.uid;
         // Records whose uid is not among the stored keys are skipped.
         if(this.accountKeys.contains(value)) {
            this.cache.put(loginCache1.uid, loginCache1);
            // only the uid is logged, the stored record carries the login token
            AlerterLog.debug(value);
         }
      }

   }

   public final LoginCache getCachedRecord(String uid) {
      return this.cache.get(uid);
   }

   /**
    * A known uid is moved to the front of the list, and its stored entry is deleted and written
    * again.
    */
   public final synchronized void saveAccount(LoginInfo loginInfo) {
      String uid = loginInfo.uid;
      if(this.accountKeys.contains(uid)) {
         this.removeKey(uid);
         this.accountKeys.add(0, uid);
         LoginCache json = this.cache.get(uid);
         if(json != null) {
            // Fields are merged only when the incoming uid equals the record's sdkUid; token,
            // account and nickname are kept if the new value is empty, while bind ids, enabled
            // flag and status fields are always overwritten and the timestamp refreshed.
            if(loginInfo != null && !TextUtils.isEmpty(loginInfo.uid) && loginInfo.uid.equals(json.sdkUid)) {
               json.loginType = loginInfo.loginType.code;
               if(!TextUtils.isEmpty(loginInfo.token)) {
                  json.sdkToken = loginInfo.token;
               }

               json.bindIds = loginInfo.bindIds;
               if(!TextUtils.isEmpty(loginInfo.account)) {
                  json.account = loginInfo.account;
               }

               if(!TextUtils.isEmpty(loginInfo.nickname)) {
                  json.nickName = loginInfo.nickname;
               }

               json.enabled = loginInfo.quickLoginEnabled;
               json.timestamp = System.currentTimeMillis();

               json.minorStatus = loginInfo.minorStatus2;
               json.ageStatus = loginInfo.ageStatus2;
            }

            this.cache.put(uid, json);
            this.save(uid, json.toJson());
         }
      } else if(loginInfo.quickLoginEnabled) {
         LoginCache record = LoginCache.fromLoginInfo(loginInfo);
         this.accountKeys.add(0, uid);
         this.cache.put(uid, record);
         this.save(uid, record.toJson());
      }

   }

   /**
    * Both branches move the uid to the front and overwrite the record; only a known uid first has
    * its old entry removed.
    */
   public final synchronized void saveRecord(LoginCache record) {
      String uid = record.uid;
      if(this.accountKeys.contains(uid)) {
         this.removeKey(uid);
         this.accountKeys.add(0, uid);
         this.cache.put(uid, record);
         this.save(uid, record.toJson());
      } else {
         this.accountKeys.add(0, uid);
         this.cache.put(uid, record);
         this.save(uid, record.toJson());
      }


   }

   /**
    * The exact negation of hasActiveAccount: true for an empty list or when no listed uid has an
    * enabled record.
    */
   public final synchronized boolean noActiveAccounts() {
      if(this.accountKeys.isEmpty()) {
         return true;
      } else {
         for (String uid : this.accountKeys) {
            LoginCache loginCache = this.cache.get(uid);
            if (loginCache != null && loginCache.enabled) {
               return false;
            }
         }

         return true;
      }
   }

   public final synchronized boolean hasActiveAccount() {
      Iterator iterator = this.accountKeys.iterator();

      while(true) {
         if(iterator.hasNext()) {
            String tempString = (String)iterator.next();
            LoginCache loginCache = this.cache.get(tempString);
            if(loginCache == null || !loginCache.enabled) {
               continue;
            }

            return true;
         }

         return false;
      }
   }

   /**
    * Removes the uid from the list, the map and storage; removeKey has already deleted the stored
    * entry for each match before this call.
    */
   @Override
   public synchronized boolean delete(String key) {
      this.removeKey(key);
      this.cache.remove(key);
      return super.delete(key);
   }

   @Override
   public ArrayList<String> getAllKeys() {
      return this.accountKeys;
   }

   @Override
   public int getSize() {
      return this.accountKeys.size();
   }
}
