/*
 * Delivers game pad input: key down, up and pressure, both sticks' x and y, and state events, each
 * with its PadEvent.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnControllerListener {
    void onKeyDown(int keyCode, PadEvent event);
    void onKeyUp(int keyCode, PadEvent event);
    void onKeyPressure(int keyCode, float pressure, PadEvent event);
    void onLeftStick(float x, float y, PadEvent event);
    void onRightStick(float x, float y, PadEvent event);
    void onStateEvent(PadEvent event);
}
