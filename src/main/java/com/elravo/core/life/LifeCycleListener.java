/*
 * Base class that gives every LifeCycle callback an empty body, so a feature overrides only the
 * callbacks it needs. LifeCycleManager stores LifeCycleListener, not LifeCycle, so anything
 * registered with it must extend this class. The defaults do nothing and claim no back press.
 */
package com.elravo.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * A LifeCycle that ignores every callback; subclasses override the ones they need.
 */
public class LifeCycleListener implements LifeCycle {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onOrientationChanged(int rotation) {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets LifeCycleManager ask the next listener; override it to return true
        // only when this listener has used the press.
        return false;
    }
}
