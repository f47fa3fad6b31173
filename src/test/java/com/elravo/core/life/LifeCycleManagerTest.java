/*
 * Tests that LifeCycleManager passes activity results to every registered node and stops a back
 * press at the first node that returns true. Nodes register themselves when constructed, and each
 * one writes into the shared calls list. The expected lists therefore record both the order of
 * calls and which nodes were reached.
 */
package com.elravo.core.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LifeCycleManagerTest {

    /**
     * Shared by all nodes of one test, so entries from different nodes interleave in call order.
     */
    private final List<String> calls = new ArrayList<>();

    /** A flow node, which registers itself with the manager as the flows' nodes do. */
    private class StepNode extends Node<String> {
        boolean handlesBack;
        boolean leaveOnResult;

        StepNode(LifeCycleManager manager, String name) {
            super(manager, name);
        }

        @Override
        public void exec(FlowCallback callback) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add(scene + ":" + requestCode + "/" + resultCode);
            if (leaveOnResult) {
                // Unregistering from inside the callback must not stop the remaining nodes from
                // getting the same result.
                getLifeCycleManager().unRegisterLifeCycle(this);
            }
        }

        @Override
        public boolean onBackPressed() {
            calls.add(scene + ":back");
            return handlesBack;
        }
    }

    @Test
    public void callbacksReachEveryRegisteredNodeAndBackStopsAtTheFirstThatHandlesIt() {
        LifeCycleManager manager = new LifeCycleManager();
        StepNode first = new StepNode(manager, "a");
        StepNode second = new StepNode(manager, "b");
        first.leaveOnResult = true;

        manager.onActivityResult(32, -1, null);
        manager.onActivityResult(33, 0, null);
        // Node a gets the first result and then leaves, so the second result reaches only b.
        assertEquals(List.of("a:32/-1", "b:32/-1", "b:33/0"), calls);

        calls.clear();
        // With no node handling back, the manager asks b and returns false.
        assertFalse(manager.onBackPressed());
        second.handlesBack = true;
        new StepNode(manager, "c").handlesBack = true;
        assertTrue(manager.onBackPressed());
        // The second back stops at b, so c is never asked, even though it would handle it.
        assertEquals(List.of("b:back", "b:back"), calls);
    }
}
