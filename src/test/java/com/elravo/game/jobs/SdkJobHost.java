/*
 * Test harness shared by the job tests. It starts an SdkServer, builds a plain FragmentActivity as
 * the game, and points a NoahGameSDK at the server's base address. After each SDK call,
 * startLaunched builds the NoahGameActivity from the intent the game activity started. The view
 * helpers then look up ids in that activity and read the current page from its topmost fragment.
 * All waiting goes through PageHost.waitFor and PageHost.idle. As the LoginCallback it turns every
 * callback into a short string in events, which tests compare as lists.
 */
package com.elravo.game.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.GameOptions;
import com.elravo.game.LoginCallback;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.NoahGameSDK;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.api.CallbackQuest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.login.LoginFlowNode;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.ui.PageHost;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneFragment;
import com.elravo.game.ui.usercenter.LoadingPanel;
import com.elravo.stubs.server.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A game activity with the SDK set up against the stand-in server; open() makes the SDK call and
 * starts the NoahGameActivity it launches; the callback's calls are written down in events.
 */
final class SdkJobHost implements LoginCallback {
    /**
     * One server per host; start() returns the base address handed to GameOptions below.
     */
    final SdkServer server = new SdkServer();
    final FragmentActivity game;
    final NoahGameSDK sdk;
    final List<String> events = new ArrayList<>();
    /**
     * Null until startLaunched runs; page, type, click and toast all read it.
     */
    NoahGameActivity activity;

    SdkJobHost() {
        String base = server.start();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sdk = new NoahGameSDK(game, "device-1", new GameOptions("game-1", "test").setHost(base));
    }

    /** Signs in as a new guest through the login node the login flow runs. */
    void loginAsGuest() {
        // AppInitNode runs before the login node; its result is not checked.
        PageHost.run(new AppInitNode(game, new LifeCycleManager(), FlowScene.LOGIN));
        // The guest login uses the START_NEW_GAME scene. A failed result becomes an
        // AssertionError, so the test stops here rather than on a later page.
        if (!PageHost.run(new LoginFlowNode(game, new LifeCycleManager(), FlowScene.START_NEW_GAME, null, LoginType.GUEST)).isSuccess()) {
            throw new AssertionError("guest login failed");
        }
    }

    /** Runs a request to its answer; fails on an error. */
    static Object fetch(CallbackQuest quest) {
        // A one-element array lets the anonymous callback hand its value out; null means no answer
        // yet.
        final Object[] answer = new Object[1];
        quest.fetchAsync(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Null success data is stored as an empty string, because the wait below ends only
                // on a non-null value.
                answer[0] = data == null ? "" : data;
            }

            @Override
            public void onError(int code, ApiError error) {
                // The error is kept as a value so the wait below also ends on failure; fetch
                // throws it after the wait.
                answer[0] = new AssertionError("request failed: " + code);
            }
        });
        PageHost.waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return answer[0];
    }

    /** Starts the activity the SDK call launched and waits for its first page. */
    void startLaunched() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each SDK call must
        // be followed by exactly one startLaunched.
        activity = Robolectric.buildActivity(NoahGameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Waits past LoadingPanel so callers see the first real page.
        PageHost.waitFor(() -> page() != null && !(page() instanceof LoadingPanel));
    }

    /** The page the user center or login activity shows now. */
    SceneBase page() {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the shown page; every fragment is
        // assumed to be a SceneFragment, and an empty list gives null.
        return shown.isEmpty() ? null : ((SceneFragment) shown.get(shown.size() - 1)).scene;
    }

    void waitForPage(Class<?> page) {
        PageHost.waitFor(() -> page.isInstance(page()));
    }

    void waitForEvent() {
        PageHost.waitFor(() -> !events.isEmpty());
    }

    /**
     * Sets the text directly, with no key events.
     */
    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work the click posted run before the caller's next check.
        PageHost.idle();
    }

    /** The row of a list whose view with textId shows text, once it shows. */
    static android.view.View row(RecyclerView list, int textId, String text) {
        final android.view.View[] found = new android.view.View[1];
        // Each poll scans only the children the list has laid out, so the row must be on screen.
        // If several rows match, the last one is kept.
        PageHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(textId);
                if (view != null && text.equals(view.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    String toast() {
        TextView text = activity.findViewById(R.id.noah_game__toast_text);
        // Null when the activity has no toast view, so comparing with an expected string fails
        // instead of throwing.
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a dialog with a positive button, then taps it. */
    static void confirmDialog() {
        // Waits until the latest dialog is shown and has a positive button, so a dialog still
        // opening is not clicked too early.
        PageHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.noah_game__positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.noah_game__positive_button).performClick();
        PageHost.idle();
    }

    void stop() {
        server.stop();
    }

    @Override
    public void onSuccess(User user) {
        events.add("success " + user.uid);
    }

    @Override
    public void onDialogFinish(User user) {
        // A null user is written as "finish null", which tests use for a close that hands back no
        // account.
        events.add("finish " + (user == null ? null : user.uid));
    }

    @Override
    public void onLogout() {
        events.add("logout");
    }

    @Override
    public void onFailure(int code, String msg, int type) {
        events.add("failure " + code);
    }

    @Override
    public void onRealNameChanged(int status) {
        events.add("realname " + status);
    }
}
