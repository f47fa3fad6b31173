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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String host = server.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new NoahGameSDK(game, "udid-test", new GameOptions("g1", "").setHost(host));
    }

    /** Starts the activity the last SDK call asked for and runs it until idle. */
    NoahGameActivity launch() {
        Intent intent = shadowOf(game).getNextStartedActivity();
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

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The SDK's own toast line (ToastManager). */
    String toast() {
        idle();
        TextView text = page.get().findViewById(com.elravo.game.R.id.noah_game__toast_text);
        return text == null ? null : text.getText().toString();
    }

    void stop() {
        server.stop();
    }
}
