/*
 * Callback interface whose one method takes the posted data.
 */
package com.elravo.core.bus;

/**
 * Receives the data posted to EventBus under the key it was registered with, on the main thread.
 */
public interface Observer {
    void onEvent(Object data);
}
