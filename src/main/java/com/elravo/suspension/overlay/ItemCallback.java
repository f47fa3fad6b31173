/*
 * A no-argument hook that a menu row runs when it is released.
 */
package com.elravo.suspension.overlay;

public interface ItemCallback {
    void onEvent();
}
