/*
 * Tests the two persistent stores, DefaultPreference and ExtFileStore, with getUDID overridden to
 * return a fixed device key. Each test writes through one instance and reads through a fresh one,
 * so the value must come from storage and not from memory. Each also inspects the raw stored form
 * to show that the plain text does not appear in it. With a different key the stored value cannot
 * be read back.
 */
package com.elravo.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The returned key is what the stored value is sealed under. Two keys let the test compare a
     * matching read with a mismatching one.
     */
    private static DefaultPreference preference(Context context, final String udid) {
        return new DefaultPreference(context, "g1", "login") {
            @Override
            public String getUDID(Context c) {
                return udid;
            }
        };
    }

    @Test
    public void preferenceValueSurvivesANewInstanceAndIsStoredSealed() {
        String secret = "{\"token\":\"s3cret-token\"}";
        assertTrue(preference(context, "key-a").save("g1", secret));

        assertEquals(secret, preference(context, "key-a").get("g1"));
        // The raw entry sits in preferences named "login_" plus the game id, under the game id as
        // its key.
        String raw = context.getSharedPreferences("login_g1", Context.MODE_PRIVATE).getString("g1", null);
        assertNotNull(raw);
        assertFalse(raw.contains("s3cret"));
        // sealed under another device key, the value can't be read back
        assertNull(preference(context, "key-b").get("g1"));

        // delete reports success, and a later get returns null.
        assertTrue(preference(context, "key-a").delete("g1"));
        assertNull(preference(context, "key-a").get("g1"));
    }

    @Test
    public void fileStoreWritesASealedFileThatANewInstanceReads() throws Exception {
        ExtFileStore store = new ExtFileStore(context, "g1", "simple.login", false) {
            @Override
            public String getUDID(Context c) {
                return "key-a";
            }
        };
        assertTrue(store.save("g1", "plain-value"));
        // Files go under the app's files directory, in a folder named after the store.
        File dir = new File(context.getFilesDir(), "noah/simple.login");
        File[] files = null;
        // The file appears asynchronously, so the test polls every 20 ms for up to about two
        // seconds.
        for (int i = 0; i < 100 && (files == null || files.length == 0); i++) {
            Thread.sleep(20);
            files = dir.listFiles();
        }
        // One save yields exactly one file.
        assertEquals(1, files.length);
        // ISO-8859-1 maps every byte to one char, so any bytes can be searched for the plain text.
        assertFalse(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").contains("plain-value"));

        ExtFileStore again = new ExtFileStore(context, "g1", "simple.login", false) {
            @Override
            public String getUDID(Context c) {
                return "key-a";
            }
        };
        // The same key as the writer, so the fresh instance can open what was stored.
        assertEquals("plain-value", again.get("g1"));
    }
}
