/*
 * Callback pair a Flow reports through; each call carries the node behind the result.
 */
package com.elravo.core.flows;

/**
 * Hears a node's end result, or an interim result it reports while still running.
 */
public interface FlowCallback {
    void onFinish(Node node, FlowResult result);

    void onUpdate(Node node, FlowResult result);
}
