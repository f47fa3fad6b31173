/*
 * Checks under Robolectric that SkinManager.init, given a skin path to a file that does not exist,
 * still takes its loader to the end. The callback fires, the manager reports loaded, and no skin
 * is marked ready.
 */
package com.elravo.core.skins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    @Test
    public void initWithASkinPathRunsTheLoader() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager skins = SkinManager.getInstance();
        skins.setSkinPath(new File(activity.getCacheDir(), "missing.skin").getPath());
        AtomicBoolean finished = new AtomicBoolean();
        skins.init(activity, () -> finished.set(true));
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so anything
        // the loader posts to the main thread gets to run.
        for (int i = 0; i < 200 && !finished.get(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished.get());
        // The loader ran; a missing package leaves the app's own resources in use.
        assertTrue(skins.hasLoaded());
        assertFalse(skins.isSkinReady());
    }
}
