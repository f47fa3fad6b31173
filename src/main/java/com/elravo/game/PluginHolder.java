/*
 * Holds a single shared PluginHandler in a public static field, which is null until assigned.
 */
package com.elravo.game;

import com.elravo.sdk.ngplugin.PluginHandler;

public final class PluginHolder {
    public static PluginHandler pluginHandler;
}
