/*
 * Declares a single no-argument completion callback, onDone, for implementers.
 */
package com.elravo.suspension.floating;

public interface Action {

    void onDone();
}
