/*
 * Gives one game its own encrypted preference file by passing gameId to SecuritySharedPreference
 * as the file-name suffix.
 */
package com.elravo.core.storage;

import android.content.Context;

/**
 * The encrypted preference file of one game: name_gameId.
 */
public class DefaultPreference extends SecuritySharedPreference {

    /**
     * Kept for subclasses, since the file name was already fixed from it by the super constructor.
     */
    protected final String gameId;

    public DefaultPreference(Context context, String gameId, String name) {
        super(context, gameId, name);
        this.gameId = gameId;
    }
}
