/*
 * Builds a string from a prefix plus an optional context tag such as (#userId-number), where the
 * userId comes from the stored user record. Callers set the public prefix on a Builder, may call
 * appendContext, and then call build.
 */
package com.elravo.game;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.store.StoreManager;

public final class TaggedString {
    public String value;

    private TaggedString(String str) {
        this.value = str;
    }

    /**
     * The byte argument is ignored.
     */
    TaggedString(String str, byte b) {
        this(str);
    }

    public static final class Builder {
        public String prefix;
        private String key;
        private String suffix;

        public Builder(String str) {
            this.key = str;
            this.prefix = "";
            this.suffix = "";
        }

        /**
         * Does nothing when the activity is null or finishing, and looks up the stored user only
         * when key is non-empty. For example, user u1 with num 5 gives (#u1-5), no user gives
         * (#5), a null num gives (#u1), and neither leaves the suffix unchanged.
         */
        public final Builder appendContext(Activity activity, Integer num) {
            UserRecord loadUserInfo;
            if (activity != null && !activity.isFinishing()) {
                if (TextUtils.isEmpty(this.key)) {
                    loadUserInfo = null;
                } else {
                    loadUserInfo = StoreManager.getInstance().loadUserInfo();
                }
                String str = "";
                if (loadUserInfo != null && !TextUtils.isEmpty(loadUserInfo.userId)) {
                    str = loadUserInfo.userId;
                }
                if (num != null || !TextUtils.isEmpty(str)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("(#");
                    if (!TextUtils.isEmpty(str)) {
                        sb.append(str);
                    }
                    if (num != null) {
                        if (!TextUtils.isEmpty(str)) {
                            sb.append("-");
                        }
                        sb.append(num);
                    }
                    sb.append(")");
                    this.suffix = sb.toString();
                }
            }
            return this;
        }

        public final TaggedString build() {
            String str;
            // An empty prefix drops the suffix as well, so the result is empty; key itself never
            // appears in the output.
            if (TextUtils.isEmpty(this.prefix)) {
                str = "";
            } else {
                str = this.prefix + this.suffix;
            }
            return new TaggedString(str, (byte) 0);
        }
    }
}
