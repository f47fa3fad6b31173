package com.elravo.game.flows;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elravo.game.GameOptions;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.NoahGameSDK;
import com.elravo.stubs.server.SdkServer;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.api.LoginQuest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.bean.LoginType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A game activity with the SDK against the stand-in server; starts the SDK's activity as Android would. */
class SdkJobHarness {
    final SdkServer server = new SdkServer();
    final Activity game;
    final NoahGameSDK sdk;
    ActivityController<NoahGameActivity> page;

    SdkJobHarness() {
        this(false);
    }

    /** loginPage: the game lets the SDK ask for permissions, so a first login shows the login page. */
    SdkJobHarness(boolean loginPage) {
        String host = server.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new NoahGameSDK(game, "udid-test", new GameOptions("g1", "").setHost(host).setRequestPermission(loginPage));
    }

    /** A guest login as the login job stores it; returns the user id. */
    String loginGuest() {
        final String[] uid = new String[1];
        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("account", ""));
        new LoginQuest(LoginType.GUEST, null, FlowScene.LOGIN).addParams(params).fetchAsync(new ResultCallback() {
            public void onSuccess(Object data) {
                uid[0] = ((UserAccountInfo) data).userId;
            }

            public void onError(int code, ApiError error) {
                throw new AssertionError("guest login failed: " + code);
            }
        });
        await(() -> uid[0] != null);
        return uid[0];
    }

    /** Starts the activity the last SDK call asked for and runs it until idle. */
    NoahGameActivity launch() {
        return launch(shadowOf(game).getNextStartedActivity());
    }

    NoahGameActivity launch(Intent intent) {
        assertTrue("the SDK started no activity", intent != null);
        page = Robolectric.buildActivity(NoahGameActivity.class, intent).setup();
        idle();
        return page.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background requests answer meanwhile). */
    void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view once the page shows it (a page may wait for a request first). */
    <T extends View> T view(int id) {
        await(() -> page.get().findViewById(id) != null && page.get().findViewById(id).isShown());
        return page.get().findViewById(id);
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** A click a little after the last one (pages drop a second tap within half a second). */
    void click(int id) {
        View view = view(id);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** The SDK's own toast line (ToastManager). */
    String toast() {
        idle();
        TextView text = page.get().findViewById(com.elravo.game.R.id.noah_game__toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** The view showing exactly this text, inside the given one. */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void stop() {
        server.stop();
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return read(c);
    }

    static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
