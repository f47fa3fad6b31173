/*
 * Callback that OrientationProbe calls once for each change of display rotation.
 */
package com.elravo.core.device;

public interface OnOrientationListener {

    /**
     * rotation is the display rotation, Surface.ROTATION_0 to ROTATION_270.
     */
    void onOrientationChanged(int rotation);
}
