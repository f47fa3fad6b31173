/*
 * A base activity that, when a subclass opts in, sends its layout inflation through the plugin
 * skin factory before normal activity creation runs. Both hooks default to off, so a plain
 * subclass behaves as an ordinary FragmentActivity.
 */
package com.elravo.sdk.ngplugin.skin;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.skins.SkinManager;
import com.elravo.sdk.ngplugin.PluginHandler;
import com.elravo.sdk.ngplugin.view.SkinViewHelper;

/**
 * An activity whose layouts take the plugin's dynamic texts: when a subclass hands a
 * PluginHandler and enables dynamic text, the skin factory is installed on its inflater.
 */
public class SkinActivity extends FragmentActivity {

    /**
     * Subclasses override this to supply the plugin. The default, null, leaves inflation untouched
     * whatever isDynamicTextEnable returns.
     */
    public PluginHandler getPluginHandler() {
        return null;
    }

    /**
     * Read only when a handler exists. Both must hold for the factory to be installed.
     */
    public boolean isDynamicTextEnable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PluginHandler handler = getPluginHandler();
        // Installed before super.onCreate, so every view this activity inflates passes through it.
        if (handler != null && isDynamicTextEnable()) {
            // The factory finds entry names through SkinManager, which needs the app's resources.
            SkinManager.getInstance().prepare(this);
            // The handler's code goes into the factory, which hands it on for every view it
            // inflates.
            SkinViewHelper.installSkinFactory(this, handler.getCode());
        }
        super.onCreate(savedInstanceState);
    }
}
