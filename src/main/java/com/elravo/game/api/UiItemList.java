/*
 * Holds label, item and hint lists for a menu; items starts with the single entry from
 * MenuItem.loading().
 */
package com.elravo.game.api;

import com.elravo.game.ui.scene.MenuItem;

import java.util.ArrayList;

public final class UiItemList {
    public ArrayList<String> labels = new ArrayList();
    public ArrayList<MenuItem> items = new ArrayList();
    public ArrayList<String> hints = new ArrayList();

    public UiItemList() {
        this.items.add(MenuItem.loading());
    }
}
