/*
 * Registers the plugin through PluginManager with a TextLanguage index, loads dynamic texts keyed
 * by language through the static updateConfig, and checks which string both getString and a
 * SkinActivity layout end up showing. The assertions tie index 3 to the EN table and index 4 to
 * the JA table. The static handler links register to HostActivity, so register must run before the
 * activity is built.
 */
package com.elravo.sdk.ngplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.elravo.game.R;
import com.elravo.sdk.ngplugin.dynamic.TextLanguage;
import com.elravo.sdk.ngplugin.skin.SkinActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin's dynamic texts, as NoahGameSDK registers them (language index from GameLanguage)
 * and SdkNgplugin's updateConfig supplies them.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTextTest {

    /**
     * Set by register and read by HostActivity.getPluginHandler; it is static because Robolectric
     * creates the activity from its class, so the handler can't be passed in through a
     * constructor.
     */
    static PluginHandler handler;

    /** A host activity as NoahGameActivity is one: it hands the registered handler. */
    public static class HostActivity extends SkinActivity {
        @Override
        public PluginHandler getPluginHandler() {
            return handler;
        }

        @Override
        public boolean isDynamicTextEnable() {
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the dialog layout whose positive and negative buttons the second test reads
            // back.
            setContentView(R.layout.noah_game__dialog);
        }
    }

    /**
     * Registers and loads the texts in one step; each test calls it first, so it overwrites
     * whatever handler an earlier test left in the static field.
     */
    private static PluginManager register(int languageIndex) throws Exception {
        PluginManager manager = PluginManager.getInstance("NoahGame");
        handler = manager.registerDynamic(null, "noahgamesdk", "1.4.0", "g1", TextLanguage.getInstance(languageIndex), null);
        // The EN and JA tables each give only the confirm-sure entry; confirm_cancel is in
        // neither, which is what the resource fallback checks rely on.
        PluginManager.updateConfig(new JSONObject("{\"methodId\":\"updateConfig\",\"dynamicTexts\":{"
                + "\"EN\":{\"noah_game__confirm_sure\":\"Got it\"},\"JA\":{\"noah_game__confirm_sure\":\"了解\"}}}"));
        return manager;
    }

    @Test
    public void getStringFollowsTheLanguageAndFallsBackToTheResource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginManager manager = register(3);
        assertEquals("Got it", manager.getString(app, R.string.noah_game__confirm_sure));
        // Only the handler's language changes here and no config is re-sent, yet getString must
        // now pick the JA entry.
        manager.updateText(handler, TextLanguage.getInstance(4));
        assertEquals("了解", manager.getString(app, R.string.noah_game__confirm_sure));
        // No texts for KO, and none for this entry in any language: the resource string stays.
        manager.updateText(handler, TextLanguage.getInstance(5));
        assertEquals(app.getString(R.string.noah_game__confirm_sure), manager.getString(app, R.string.noah_game__confirm_sure));
        assertEquals(app.getString(R.string.noah_game__confirm_cancel), manager.getString(app, R.string.noah_game__confirm_cancel));
    }

    @Test
    public void skinActivityLayoutTakesTheDynamicText() throws Exception {
        register(3);
        // setup() runs onCreate, so the layout is inflated while the EN texts that register(3)
        // just loaded are in force.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextView positive = activity.findViewById(R.id.noah_game__positive_button);
        TextView negative = activity.findViewById(R.id.noah_game__negative_button);
        assertEquals("Got it", positive.getText().toString());
        // The negative button keeps its resource text, so only entries that have a dynamic text
        // are replaced.
        assertEquals(activity.getString(R.string.noah_game__confirm_cancel), negative.getText().toString());
    }
}
