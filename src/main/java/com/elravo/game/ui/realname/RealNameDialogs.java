/*
 * Builds the MenuItem for real-name dialog scenes from a button key, title and content, fixing
 * every other argument.
 */
package com.elravo.game.ui.realname;

import com.elravo.game.ui.scene.MenuItem;

public final class RealNameDialogs {
    public static MenuItem createDialog(String button, String title, String content) {
        return new MenuItem(button, title, 12, content, 1, 2, "", "", "", "", "", true);
    }
}
