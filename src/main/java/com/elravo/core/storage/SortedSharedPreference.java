/*
 * Opens an encrypted preference file without a game suffix by passing a null key, so every game id
 * reads the same entries.
 */
package com.elravo.core.storage;

import android.content.Context;

/**
 * An encrypted preference file named by name alone, shared by every game id.
 */
public class SortedSharedPreference extends SecuritySharedPreference {

    public SortedSharedPreference(Context context, String name) {
        super(context, null, name);
    }
}
