/*
 * A transparent full-screen activity that hands each lifecycle event to a FlowManager held as a
 * LifeCycle, after doing its own window, locale and orientation work. onCreate sets up the window
 * and loading layout, starts SkinManager, creates the flow manager and attaches this activity to
 * SdkContext before forwarding onCreate. Immersive mode is reapplied on attach, resume, restart
 * and focus gain, and orientation changes reach the flow manager only between onResume and
 * onPause. Saved state holds SdkContext and SdkSettings values plus a marker flag that
 * restoreState reads back.
 */
package com.elravo.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.core.device.OnOrientationListener;
import com.elravo.core.device.OrientationProbe;
import com.elravo.core.life.LifeCycle;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SdkSettings;
import com.elravo.game.flows.FlowManager;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.WindowUtils;
import com.elravo.sdk.ngplugin.PluginHandler;
import com.elravo.sdk.ngplugin.skin.SkinActivity;

public class NoahGameActivity extends SkinActivity {

    private LifeCycle lifeCycle;
    private boolean stateRestored = false;

    /**
     * A null bundle changes nothing. Otherwise SdkContext restores itself from the bundle, and
     * stateRestored becomes true only when the bundle carries the "consts0" flag that
     * onSaveInstanceState writes.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SdkContext context = SdkContext.getInstance();
        context.restoreState(bundle);
        stateRestored = bundle.getBoolean("consts" + 0);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public PluginHandler getPluginHandler() {
        // The handler is read from a static field, so every instance of this activity shares it.
        return PluginHolder.pluginHandler;
    }

    @Override
    public boolean isDynamicTextEnable() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The locale is reapplied before the flow manager sees the result.
        GameUtils.applyLocale(this);
        lifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any Throwable from immersive mode is logged so that attaching to the window still
        // completes.
        try {
            WindowUtils.applyImmersiveMode(getWindow());
        } catch (Throwable e) {
            AlerterLog.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The flow manager returns true when it handled Back; only otherwise does the default
        // behaviour run.
        if (!lifeCycle.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameUtils.applyLocale(this);
        lifeCycle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which Android requires before content
        // is added. The window gets no title, a transparent background and a light 0.2 dim behind
        // it.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowUtils.applyImmersiveMode(window);
            window.setDimAmount(0.2f);
        }

        setContentView(R.layout.noah_game__loading_layout);

        SkinManager skinManager = SkinManager.getInstance();
        // The finish callback is empty, so nothing below waits for skin setup to complete.
        skinManager.init(this, new SkinManager.SkinInitCallback() {
            @Override
            public void onFinish() {

            }
        });

        // The flow manager exists before the forwarded onCreate, and SdkContext is attached to
        // this activity first.
        lifeCycle = new FlowManager(this);
        SdkContext.getInstance();
        SdkContext.attachContext(this);
        lifeCycle.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlerterLog.debug("NoahGameActivity#onDestory");
        lifeCycle.onDestroy();
        OrientationProbe.getInstance().destroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        lifeCycle.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Orientation events stop before the flow manager pauses; onResume registers a new
        // listener and turns them back on.
        OrientationProbe.getInstance().disable();
        lifeCycle.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WindowUtils.applyImmersiveMode(getWindow());
        //apply locale.
        Configuration conf = new Configuration();
        // Builds a configuration carrying only the current game locale, using setLocale on API 18
        // and above and the locale field below that, then sends it through this class's own
        // onConfigurationChanged so the locale is reapplied and forwarded.
        if (Build.VERSION.SDK_INT > 17) {
            conf.setLocale(GameUtils.currentLocale());
        } else {
            conf.locale = GameUtils.currentLocale();
        }
        onConfigurationChanged(conf);
    }

    /**
     * SdkContext is restored from the bundle before the flow manager receives it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AlerterLog.debug("onRestoreInstanceState");
        restoreState(savedInstanceState);
        lifeCycle.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        AlerterLog.debug("onRestoreInstanceState");
        restoreState(savedInstanceState);
        lifeCycle.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        try {
            WindowUtils.applyImmersiveMode(getWindow());
        } catch (Throwable e) {
            AlerterLog.logException(e);
        }
        // A fresh listener is registered on each resume and forwards every rotation value to the
        // flow manager.
        OrientationProbe.getInstance().setOrientationListener(this, new OnOrientationListener() {
            @Override
            public void onOrientationChanged(int rotation) {
                AlerterLog.debug("onOrientationChanged:"+rotation);
                lifeCycle.onOrientationChanged(rotation);
            }
        });
        OrientationProbe.getInstance().enable();
        lifeCycle.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkContext context = SdkContext.getInstance();
        AlerterLog.debug("onSaveInstanceState:enter");
        if (outState != null) {
            // Values written here and below are keyed by plain strings; a restore has to use the
            // same keys.
            outState.putString("udid", context.udid);
            outState.putString("game_id", context.gameOptions.gameId);
            outState.putString("app_channel", context.gameOptions.appChannel);
            outState.putBoolean("debug", context.debugEnabled);
            outState.putBoolean("client_debug", context.logEnabled);
            outState.putString("host", context.settings.defaultHost);
            outState.putInt("language", context.settings.language.index());
            SdkSettings settings = context.settings;
            if (outState != null) {
                outState.putBoolean("enableRequestPermission", settings.enableRequestPermission);
                outState.putBoolean("enableRequestPermissionRetry", settings.enableRequestPermissionRetry);
                outState.putBoolean("hasRequestPermission", settings.hasRequestPermission);
                outState.putString("skinPath", settings.skinPath);
                outState.putBoolean("isFirstLogin", settings.firstLogin);
                outState.putString("default_host", settings.defaultHost);
                // "host" and "language" are each written twice, and the later put wins, so "host"
                // ends up holding settings.host while defaultHost stays under "default_host".
                outState.putString("host", settings.host);
                outState.putInt("language", settings.language.index());
                outState.putBoolean("save_image", settings.saveImage);
                outState.putBoolean("has_minor", settings.hasMinor);
                outState.putBoolean("is_first_open", settings.firstOpen);
            }
        }
        // This is the marker that restoreState reads into stateRestored.
        outState.putBoolean("consts0", true);
        lifeCycle.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeCycle.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeCycle.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied only when focus is gained; the flow manager is told about
        // both gain and loss.
        if (hasFocus) {
            try {
                WindowUtils.applyImmersiveMode(getWindow());
            } catch (Throwable e) {
                AlerterLog.logException(e);
            }
        }
        lifeCycle.onWindowFocusChanged(hasFocus);
    }
}
