/*
 * Process-wide holder for a single FocusChangeListener that SuspensionManager.sendFocusChange
 * forwards window focus changes to.
 */
package com.elravo.suspension;

public class FocusChangeDispatcher {
    private static volatile FocusChangeDispatcher instance;
    public FocusChangeListener listener;

    /**
     * Double-checked locking on the volatile field creates exactly one instance.
     */
    public static FocusChangeDispatcher getInstance() {
        if (instance == null) {
            synchronized (FocusChangeDispatcher.class) {
                if (instance == null) {
                    instance = new FocusChangeDispatcher();
                }
            }
        }
        return instance;
    }
}
