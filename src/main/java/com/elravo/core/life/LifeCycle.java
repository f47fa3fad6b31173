/*
 * Contract that mirrors the activity callbacks and adds an orientation hook and a back-press hook
 * that can claim the press. LifeCycleManager implements it to pass each call on to its listeners,
 * and LifeCycleListener implements it with empty bodies.
 */
package com.elravo.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The activity callbacks that NoahGameActivity hands on.
 */
public interface LifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * This overload takes a PersistableBundle, and LifeCycleManager forwards each form on its own.
     */
    void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onOrientationChanged(int rotation);

    /**
     * True when the back press was handled, so the activity does not handle it too.
     */
    boolean onBackPressed();
}
