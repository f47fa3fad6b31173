/*
 * Drives the SDK the way a game would. onCreate copies the "props" extra into the SDK, registers
 * the listeners, and starts ntInit. The init callback sends an updateConfig extendFunc and then
 * calls ntLogin, so login always follows init whatever its code. onResume and onPause forward to
 * the SDK. Every callback ends in event(), whose list tests read to see what arrived.
 */
package com.elravo.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.elravo.sdk.base.GamerInterface;
import com.elravo.sdk.base.OnExtendFuncListener;
import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OnLoginDoneListener;
import com.elravo.sdk.base.OnLogoutDoneListener;
import com.elravo.sdk.base.OnOrderCheckListener;
import com.elravo.sdk.base.OnProtocolFinishListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An example game: the game's part only. It creates the SDK through SdkMgr, applies the settings
 * it was started with (extra "props", a JSON object of SDK props such as the server URLs), sets the
 * listeners, calls ntInit and, once init is done, points the SDK's services at DOMAIN and calls
 * ntLogin. Every callback is logged and kept in events.
 */
public class GameActivity extends Activity {

    public static final String EXTRA_PROPS = "props";
    private static final String TAG = "ExampleGame";

    /**
     * Public so tests can read it directly. Entries are texts such as "loginDone 0" that tests
     * match exactly or by prefix.
     */
    public final List<String> events = new ArrayList<String>();
    public GamerInterface sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = SdkMgr.init(this);
        try {
            // Without the extra, an empty object is parsed, so no props are set.
            JSONObject props = new JSONObject(getIntent().hasExtra(EXTRA_PROPS) ? getIntent().getStringExtra(EXTRA_PROPS) : "{}");
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sdk.setPropStr(key, props.getString(key));
            }
        } catch (JSONException e) {
            // A props string that does not parse sets nothing; onCreate goes on and starts the SDK
            // with its defaults.
            event("bad props: " + e.getMessage());
        }
        sdk.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                event("loginDone " + code + " uid=" + sdk.getPropStr("UIN") + " session=" + sdk.getPropStr("SESSION"));
            }
        }, 1);
        sdk.setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                event("logoutDone " + code);
            }
        }, 1);
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo order) {
                event("orderCheckDone " + order.getOrderId() + " status=" + order.getOrderStatus());
            }

            @Override
            public void orderConsumeDone(OrderInfo order) {
                event("orderConsumeDone " + order.getOrderId());
            }
        }, 1);
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String json) {
                event("onExtendFuncCall " + json);
            }
        }, 1);
        sdk.setOnProtocolFinishListener(new OnProtocolFinishListener() {
            @Override
            public void onProtocolFinish(int code) {
                event("onProtocolFinish " + code);
            }
        }, 1);
        sdk.ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                event("finishInit " + code);
                try {
                    // updateConfig carries DOMAIN as host, APPID as gameId and the app channel.
                    // These are read after init and before ntLogin.
                    sdk.ntExtendFunc(new JSONObject().put("methodId", "updateConfig").put("host", sdk.getPropStr("DOMAIN"))
                            .put("gameId", sdk.getPropStr("APPID")).put("appChannel", sdk.getAppChannel()).toString());
                } catch (JSONException e) {
                    event("bad updateConfig: " + e.getMessage());
                }
                // No check on code: login is started even when init reports a failure.
                sdk.ntLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.handleOnResume();
    }

    @Override
    protected void onPause() {
        // The SDK is paused before super.onPause, the mirror of onResume, where super runs first.
        sdk.handleOnPause();
        super.onPause();
    }

    private void event(String text) {
        // Each event goes to logcat, to stdout with a "game: " prefix, and to the events list.
        Log.i(TAG, text);
        System.out.println("game: " + text);
        events.add(text);
    }
}
