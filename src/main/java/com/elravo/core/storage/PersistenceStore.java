/*
 * Layers an inner store over an optional external file store: saves and deletes go to both, and
 * reads prefer the inner store, copying a non-empty file-store hit back into it. The constructor
 * calls both abstract getters before any subclass constructor body runs.
 */
package com.elravo.core.storage;

import android.text.TextUtils;

public abstract class PersistenceStore<T extends Store> {

    private final ExtFileStore fileStore;
    private final T innerStore;

    public PersistenceStore() {
        fileStore = getExtFileStore();
        innerStore = getInnerStore();
    }

    protected abstract ExtFileStore getExtFileStore();

    protected abstract T getInnerStore();

    /**
     * With no inner store this returns null without consulting the file store; an empty inner
     * value counts as missing.
     */
    public String read(String key) {
        String data = null;
        if (innerStore != null) {
            data = innerStore.get(key);
            if (TextUtils.isEmpty(data)) {
                //read from fileStore
                data = fileStore != null ? fileStore.get(key) : null;
                if (!TextUtils.isEmpty(data)) {
                    innerStore.save(key, data);
                }
            }
        }
        return data;
    }

    public void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (innerStore != null) {
            innerStore.delete(key);
        }
        if (fileStore != null) {
            fileStore.delete(key);
        }
    }

    public void save(String key, String value) {
        if (innerStore != null) {
            innerStore.save(key, value);
        }
        if (fileStore != null) {
            fileStore.save(key, value);
        }
    }
}
