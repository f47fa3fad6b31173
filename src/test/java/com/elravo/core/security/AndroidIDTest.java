/*
 * Tests that AndroidID keeps one device id per game key. A second instance reads the same id back.
 * After the preference copy is cleared and ANDROID_ID has changed, the id is restored from a file
 * copy and written back to the preferences.
 */
package com.elravo.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidIDTest {

    @Test
    public void deviceIdStaysTheSameAndComesBackFromTheFileCopy() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives AndroidID a known system value to start from.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first");
        String id = new AndroidID(context, "g1").getKey();
        assertFalse(TextUtils.isEmpty(id));
        assertEquals(id, new AndroidID(context, "g1").getKey());

        // the preference copy is lost and a fresh id would differ: the file copy answers, and the
        // preference is filled again
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        // The preference file name is built from the game id "g1", the same key passed to
        // AndroidID.
        context.getSharedPreferences("noah.game.device_g1", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, new AndroidID(context, "g1").getKey());
        // A non-empty preference file shows that the value found in the file copy was stored
        // again.
        assertFalse(context.getSharedPreferences("noah.game.device_g1", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
