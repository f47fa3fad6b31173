/*
 * Plain data holder for one floating-window entrance parsed from the config.
 */
package com.elravo.suspension.floating;

public final class Entrance {
    public String key;

    public String url;

    public String text;

    public String icon;

    public int status;
    public int openType;
}
