/*
 * A plain holder for one menu entry. type picks a bundled icon, iconUrl a downloaded one, and
 * callback runs on release. The adapter sets hasBeenShown when it binds the entry.
 */
package com.elravo.suspension.overlay;

public final class MenuItem {

    public String type;

    public String title;

    public String iconUrl;

    public ItemCallback callback;

    boolean hasBeenShown = false;

    public MenuItem() {
    }

    public MenuItem(String type, String title, String iconUrl, ItemCallback callback) {
        this.type = type;
        this.title = title;
        this.iconUrl = iconUrl;
        this.callback = callback;
    }
}
