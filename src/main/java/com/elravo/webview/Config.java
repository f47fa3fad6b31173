/*
 * Holds the orientation flag, version code and debug flag that InjectedBridgeApi turns into the
 * page's configuration JSON.
 */
package com.elravo.webview;

public class Config {

    public boolean isLandscape;

    public String versionCode;

    public boolean debug;

    public Config(boolean isLandscape, String versionCode, boolean debug) {
        this.isLandscape = isLandscape;
        this.versionCode = versionCode;
        this.debug = debug;
    }
}
