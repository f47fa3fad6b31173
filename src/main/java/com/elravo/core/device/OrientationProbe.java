/*
 * Keeps one process-wide probe that turns orientation-sensor events into display-rotation changes.
 * setOrientationListener builds a sensor listener and records the current rotation, enable starts
 * it, disable stops it, and destroy forgets it for the activity it was set with. The sensor
 * callback and the setter share the rotation field, so the listener is called only when the window
 * manager reports a rotation different from the last one seen. Setting a listener never starts the
 * sensor, so enable must be called after setOrientationListener.
 */
package com.elravo.core.device;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Watches the orientation sensor and reports each change of display rotation (not every sensor
 * angle) to one listener.
 */
public final class OrientationProbe {

    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final OrientationProbe instance = new OrientationProbe();

    private OrientationEventListener sensorListener;

    private Context context;

    /**
     * Stays -1 until a listener is set; after that it holds the last rotation read or reported.
     */
    private int rotation = -1;

    private OrientationProbe() {
    }

    public static OrientationProbe getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier listener, which is disabled first.
     */
    public synchronized void setOrientationListener(Context context, final OnOrientationListener listener) {
        // Stops the old sensor listener first, so two never run at once.
        disable();
        this.context = context;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Seeds the baseline so the rotation at setup is not reported as a change: when starting
        // at ROTATION_90 (1), nothing is reported until the display moves to another rotation.
        this.rotation = windowManager.getDefaultDisplay().getRotation();
        this.sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN comes while the device lies flat.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // The sensor angle only triggers the check, and the reported value comes from the
                // display, so a tilt that does not rotate the screen reports nothing.
                int current = windowManager.getDefaultDisplay().getRotation();
                if (current != rotation) {
                    rotation = current;
                    if (listener != null) {
                        listener.onOrientationChanged(current);
                    }
                }
            }
        };
    }

    public synchronized void enable() {
        // On a device that cannot detect orientation, enable does nothing and no rotation is ever
        // reported.
        if (sensorListener != null && sensorListener.canDetectOrientation()) {
            sensorListener.enable();
        }
    }

    public synchronized void disable() {
        if (sensorListener != null) {
            sensorListener.disable();
        }
    }

    /**
     * Drops the listener when it was set for this activity, so the activity is not held.
     */
    public synchronized void destroy(Activity activity) {
        // Compares by identity, so a probe set with an application context or with another
        // activity keeps running.
        if (activity != null && activity == context) {
            disable();
            sensorListener = null;
            context = null;
        }
    }
}
