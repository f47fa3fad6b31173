/*
 * Builds, in its constructor and in this order, what a page needs: starts the SdkServer for its
 * base URL, creates a FragmentActivity, constructs NoahGameSDK pointed at that URL, runs
 * AppInitNode to completion, sets the skinned host layout, and creates the ContentManager with
 * this object as its listener. Tests drive pages through show, type and click, each idling the
 * main looper, and wait on network answers with waitFor. The listener callbacks turn each page
 * outcome into a line in events, which tests compare as text.
 */
package com.elravo.game.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameOptions;
import com.elravo.game.NoahGameSDK;
import com.elravo.game.R;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.login.LoginFlowNode;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.stubs.server.SdkServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test host for pages: the SDK set up against the stand-in server with its game config loaded
 * (AppInitNode, as every flow starts), an activity showing a host layout, and the ContentManager
 * the flows build, whose listener calls are written down in events.
 */
public final class PageHost implements ContentListener {
    public final SdkServer server;
    public final FragmentActivity activity;
    public final ContentManager manager;
    /**
     * One line per listener call, in call order: "start", "stop", "action <scene> <action>
     * <loginType>", "error <code>", "result" or "event <code>".
     */
    public final List<String> events = new ArrayList<>();

    public PageHost(SdkServer server, int hostLayout, FlowScene scene) {
        this.server = server;
        // Started first so its base address can be given to the SDK as host.
        String base = server.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new NoahGameSDK(activity, "device-1", new GameOptions("game-1", "test").setHost(base));
        // Run to completion before the layout and ContentManager exist, so the game config is
        // loaded when pages are built.
        run(new AppInitNode(activity, new LifeCycleManager(), scene));
        // The host layout is resolved through SkinManager, which is also why view() maps ids
        // through getId.
        activity.setContentView(SkinManager.getInstance().getLayout(activity, hostLayout, null, false));
        manager = new ContentManager(activity, scene);
        manager.listener = this;
    }

    /** Runs a flow node to its end, as its flow would before showing a page. */
    public static FlowResult run(Node node) {
        final FlowResult[] done = new FlowResult[1];
        // exec's callback fills a one-slot array and waitFor polls it, so nodes that answer later
        // still work; onUpdate results are ignored.
        node.exec(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult result) {
                done[0] = result;
            }

            @Override
            public void onUpdate(Node node, FlowResult result) {
            }
        });
        waitFor(() -> done[0] != null);
        return done[0];
    }

    /** Signs in as a new guest through the login node the flows run. */
    public void loginAsGuest() {
        // Throws here so a later page check does not fail for an unrelated reason.
        if (!run(new LoginFlowNode(activity, new LifeCycleManager(), FlowScene.LOGIN, null, LoginType.GUEST)).isSuccess()) {
            throw new AssertionError("guest login failed");
        }
    }

    public void show(SceneInfo info) {
        manager.show(info);
        idle();
    }

    /** Runs what is due, a second on, so the next tap passes the click debounce. */
    public static void idle() {
        // Advances the looper clock one second each call, which also runs delayed posts due within
        // that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds (requests answer on a worker thread). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Ten seconds of wall time; each round idles one looper second and sleeps 20 ms for the
        // worker thread, so at most about 10000 / 20 = 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public <T extends View> T view(int id) {
        // Ids from R are mapped through SkinManager before lookup, so views of the skinned layout
        // are found.
        return activity.findViewById(SkinManager.getInstance().getId(id));
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        click(view(id));
    }

    public void click(View view) {
        // Idles after the tap so posted work runs and the next tap is a second later.
        view.performClick();
        idle();
    }

    /** The text of the SDK's toast view, or null when none shows. */
    public String toast() {
        // Looked up with the R id directly, not mapped through SkinManager.getId as view() does.
        TextView text = activity.findViewById(R.id.noah_game__toast_text);
        return text == null ? null : text.getText().toString();
    }

    public String string(int id) {
        return activity.getString(id);
    }

    public void stop() {
        // Only the server is stopped; the activity is left as it is.
        server.stop();
    }

    @Override
    public void onStart() {
        events.add("start");
    }

    @Override
    public void onStop() {
        events.add("stop");
    }

    @Override
    public void onAction(FlowScene scene, String action, LoginType loginType) {
        events.add("action " + scene + " " + action + " " + loginType);
    }

    @Override
    public void onError(ApiError error) {
        events.add("error " + error.getCode());
    }

    @Override
    public void onResult(UserAccountInfo userInfo) {
        events.add("result");
    }

    @Override
    public void onEvent(SceneResult event) {
        events.add("event " + event.code);
    }
}
