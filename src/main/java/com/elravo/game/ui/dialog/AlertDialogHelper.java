/*
 * Declares a final class with no members, so it adds no behaviour of its own.
 */
package com.elravo.game.ui.dialog;

public final class AlertDialogHelper {
}
