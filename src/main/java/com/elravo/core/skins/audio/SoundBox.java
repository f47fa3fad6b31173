/*
 * Singleton that owns one SoundPool and a table from sound type to loaded sample id. loadSounds
 * picks the ready skin's Resources or the app's, rebuilds the pool and loads each named raw
 * resource. playSound loads lazily on first use and plays the sample if one was found. Both
 * methods are synchronized on the instance, so a reload and a play never interleave.
 */
package com.elravo.core.skins.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.skins.SkinManager;

/**
 * The UI sounds: 1 for a button, 2 for a dialog shown. Each is the raw resource
 * noah_game__sound_button or noah_game__sound_dialog, taken from the ready skin, or else from the
 * app; a sound with no such resource stays silent.
 */
public final class SoundBox {

    public static final int SOUND_BUTTON = 1;

    public static final int SOUND_DIALOG = 2;

    /**
     * Index 0 is unused, so the type constants index the array directly.
     */
    private static final String[] NAMES = {null, "noah_game__sound_button", "noah_game__sound_dialog"};

    private static final SoundBox instance = new SoundBox();

    private SoundPool pool;

    /**
     * Missing entries read as 0, which playSound treats as no sound.
     */
    private final SparseIntArray soundIds = new SparseIntArray();

    /**
     * Set even when no sound was found, so playSound doesn't retry on every call; it stays false
     * while there are no Resources yet.
     */
    private boolean loaded;

    private SoundBox() {
    }

    public static SoundBox getInstance() {
        return instance;
    }

    /**
     * (Re)loads the sounds from the current skin. Does nothing until SkinManager has the app's
     * resources (prepare or init).
     */
    public synchronized void loadSounds() {
        SkinManager skins = SkinManager.getInstance();
        Resources res = skins.isSkinReady() ? skins.getSkinResources() : skins.getOriginResources();
        if (res == null) {
            return;
        }
        // Releasing the old pool invalidates its sample ids, which is why the table is cleared as
        // well.
        if (pool != null) {
            pool.release();
        }
        soundIds.clear();
        // At most two sounds play at once; SoundPool.Builder needs API 21.
        pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        for (int type = SOUND_BUTTON; type <= SOUND_DIALOG; type++) {
            // A result of 0 is taken to mean no such raw resource.
            int resId = skins.getResId(NAMES[type], "raw");
            if (resId == 0) {
                continue;
            }
            try {
                AssetFileDescriptor fd = res.openRawResourceFd(resId);
                // load returns at once while decoding continues in the background.
                soundIds.put(type, pool.load(fd, 1));
                fd.close();
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            }
        }
        loaded = true;
    }

    public synchronized void playSound(int type) {
        if (!loaded) {
            loadSounds();
        }
        int soundId = soundIds.get(type);
        if (pool != null && soundId != 0) {
            // Full volume on both channels, priority 0, no loop and normal rate.
            pool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }
}
