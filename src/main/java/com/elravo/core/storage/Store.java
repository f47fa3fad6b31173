/*
 * The string key/value contract used by the encrypted preference files and the per-key file store.
 */
package com.elravo.core.storage;

/**
 * A key/value store of strings.
 */
public interface Store {

    /**
     * Returns null when the key is absent or its value can't be read back.
     */
    String get(String key);

    boolean save(String key, String value);

    boolean delete(String key);
}
