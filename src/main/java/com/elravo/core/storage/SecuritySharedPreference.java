/*
 * Persists string values in an Android SharedPreferences file by encrypting each one with
 * StoreCipher and storing the bytes as unwrapped Base64 text. Reading reverses the steps, Base64
 * decode and then decrypt, and any failure comes back as null. The cipher is built once on first
 * use from getUDID, which subclasses can override to fix the key text. Every write uses commit(),
 * so the boolean results show whether the write reached the file.
 */
package com.elravo.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.elravo.core.security.UDIDLib;

import java.util.ArrayList;
import java.util.Map;

/**
 * A SharedPreferences file of encrypted values: the file is name, or name_key when key is given,
 * the entry keys stay plain and each value is sealed with a cipher keyed from getUDID.
 */
public class SecuritySharedPreference implements Store {

    protected final Context context;

    private final SharedPreferences preferences;

    private StoreCipher cipher;

    public SecuritySharedPreference(Context context, String key, String name) {
        this.context = context;
        // For example, name "prefs" with key "g1" opens "prefs_g1", and a null or empty key opens
        // "prefs".
        String fileName = TextUtils.isEmpty(key) ? name : name + "_" + key;
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The text the cipher key is made from: the device id unless a subclass fixes its own.
     */
    public String getUDID(Context context) {
        return UDIDLib.getDeviceId(context);
    }

    /**
     * Lazy and synchronized for the same reason as in ExtFileStore. getUDID is read only on the
     * first call.
     */
    private synchronized StoreCipher cipher() {
        if (cipher == null) {
            cipher = new StoreCipher(getUDID(context));
        }
        return cipher;
    }

    @Override
    public String get(String key) {
        // A missing key gives null from getString, and open passes that through without touching
        // the cipher.
        return open(preferences.getString(key, null));
    }

    private String open(String sealed) {
        if (sealed == null) {
            return null;
        }
        try {
            // NO_WRAP matches the flag save encodes with, so stored text has no line breaks to
            // strip.
            return cipher().decrypt(Base64.decode(sealed, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null value removes the key. False when the value can't be sealed or written.
     */
    @Override
    public boolean save(String key, String value) {
        if (value == null) {
            return delete(key);
        }
        try {
            String sealed = Base64.encodeToString(cipher().encrypt(value), Base64.NO_WRAP);
            // commit writes synchronously and returns false when the write fails, which becomes
            // this method's result.
            return preferences.edit().putString(key, sealed).commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(String key) {
        return preferences.edit().remove(key).commit();
    }

    /**
     * The readable values, in the order of the stored keys.
     */
    public ArrayList<String> getAll() {
        ArrayList<String> values = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Non-string entries and values that fail to decrypt are skipped, so the list can be
            // shorter than getSize().
            String value = entry.getValue() instanceof String ? open((String) entry.getValue()) : null;
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    public ArrayList<String> getAllKeys() {
        // Includes keys whose values can no longer be decrypted.
        return new ArrayList<>(preferences.getAll().keySet());
    }

    public int getSize() {
        // Counts every entry in the file, readable or not.
        return preferences.getAll().size();
    }

    public boolean clear() {
        // Empties the whole file, including entries this class did not write.
        return preferences.edit().clear().commit();
    }
}
