/*
 * Passes each LifeCycle callback to a list of LifeCycleListener objects, so one activity can feed
 * many features. Registration and every dispatch share that list. Each dispatch loops over a
 * snapshot, so a change made during a callback takes effect from the next callback on. Every
 * callback goes to every listener except onBackPressed, which stops once a listener claims it.
 */
package com.elravo.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each activity callback on to the registered listeners, in the order they registered. A
 * listener may register or unregister listeners from inside a callback.
 */
public class LifeCycleManager implements LifeCycle {
    /**
     * A copy-on-write list lets a loop read the array as it was when the loop began: a listener
     * removed mid-loop is still called in that pass, and one added mid-loop is not.
     */
    private final List<LifeCycleListener> listeners = new CopyOnWriteArrayList<>();

    public LifeCycleManager() {
    }

    /**
     * A listener already registered is not added again.
     */
    public void registerLifeCycle(LifeCycleListener listener) {
        // contains uses equals and null is ignored, so registering the same object twice leaves
        // one entry and it gets each callback once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLifeCycle(LifeCycleListener listener) {
        // Removing a listener that is absent, or null, leaves the list unchanged.
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are called in the order they registered.
        for (LifeCycleListener listener : listeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (LifeCycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        for (LifeCycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        for (LifeCycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        for (LifeCycleListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // A listener may unregister itself here, because the loop runs over the snapshot taken
        // when it began.
        for (LifeCycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (LifeCycleListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        for (LifeCycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifeCycleListener listener : listeners) {
            listener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifeCycleListener listener : listeners) {
            listener.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
        for (LifeCycleListener listener : listeners) {
            listener.onRestoreInstanceState(savedInstanceState, persistentState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (LifeCycleListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifeCycleListener listener : listeners) {
            listener.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onOrientationChanged(int rotation) {
        for (LifeCycleListener listener : listeners) {
            listener.onOrientationChanged(rotation);
        }
    }

    /**
     * Stops at the first listener that handles the press.
     */
    @Override
    public boolean onBackPressed() {
        // If A returns false and B returns true, C is never asked and the manager returns true.
        for (LifeCycleListener listener : listeners) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        // False also when the list is empty.
        return false;
    }
}
