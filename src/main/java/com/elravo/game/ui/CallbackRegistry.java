/*
 * Holds static integer-keyed maps of callbacks and objects, plus the Parcelable types that carry a
 * login session through a Parcel. BaseParcel writes one int, flags. SessionParcel appends three
 * strings and a Serializable FlowScene, and its Parcel constructor reads them back in exactly the
 * order writeToParcel wrote them.
 */
package com.elravo.game.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elravo.game.LoginCallback;
import com.elravo.game.SyncApiAuthCallback;
import com.elravo.game.flows.FlowScene;

import java.io.Serializable;
import java.util.HashMap;

public final class CallbackRegistry implements Serializable {
    /**
     * Static, so every CallbackRegistry shares these maps and they live as long as the class stays
     * loaded.
     */
    private static final HashMap<Integer, LoginCallback> loginCallbacks = new HashMap<>();
    private static final HashMap<Integer, SyncApiAuthCallback> syncCallbacks = new HashMap<>();

    private static final HashMap<Integer, Object> pendingObjects = new HashMap<>();
    private static final HashMap<Integer, Object> pendingTokens = new HashMap<>();

    public static final class SessionParcel extends BaseParcel implements Parcelable {
        public final String code;
        public String state;
        public String extra;

        public final FlowScene flow;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base int must be written first, because SessionParcel(Parcel) calls
            // super(source) to read it before the strings; reordering either side shifts every
            // later field.
            super.writeToParcel(dest, flags);
            dest.writeString(code);
            dest.writeString(state);
            dest.writeString(extra);
            dest.writeSerializable(flow);
        }

        public SessionParcel(FlowScene flow) {
            // Sets flags to -1 and leaves code null; state and extra stay null until assigned.
            this.flags = -1;

            this.flow = flow;
            this.code = null;
        }

        public SessionParcel(Parcel source) {
            super(source);
            this.code = source.readString();
            this.state = source.readString();
            this.extra = source.readString();
            // readSerializable returns Object, so the cast relies on the writer having stored a
            // FlowScene.
            this.flow = (FlowScene) source.readSerializable();
        }

        /**
         * Lets Android rebuild a SessionParcel from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<SessionParcel> CREATOR
                = new Parcelable.Creator<SessionParcel>() {
            @Override
            public SessionParcel createFromParcel(Parcel in) {
                return new SessionParcel(in);
            }

            @Override
            public SessionParcel[] newArray(int size) {
                return new SessionParcel[size];
            }
        };
    }

    public static class BaseParcel implements Parcelable {
        protected int flags;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.flags);
        }

        @Override
        public int describeContents() {
            // 0 because none of the written fields is a file descriptor.
            return 0;
        }

        protected BaseParcel(Parcel source) {
            this.flags = source.readInt();
        }

        public BaseParcel() {
        }

        public static final Parcelable.Creator<BaseParcel> CREATOR
                = new Parcelable.Creator<BaseParcel>() {
            @Override
            public BaseParcel createFromParcel(Parcel in) {
                return new BaseParcel(in);
            }

            @Override
            public BaseParcel[] newArray(int size) {
                return new BaseParcel[size];
            }
        };
    }
}
