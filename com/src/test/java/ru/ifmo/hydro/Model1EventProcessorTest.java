/*
 * Tests Model1EventProcessor directly, with no engine, by calling process and
 * transiteToStableState on state machine A1 with fresh contexts. It checks that events with no
 * transition leave the state unchanged. It also checks that unknown machines and states that are
 * not stable raise a SystemException whose parent is an EventProcessorException with an exact
 * message. Finally it checks the model structure: its root machine, its top config, how that
 * config resolves, and which states are final.
 */
package ru.ifmo.hydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrivio.common.exception.SystemException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.EventProcessorException;
import com.obrivio.unimod.runtime.ModelStructure;
import com.obrivio.unimod.runtime.StateMachineConfig;
import com.obrivio.unimod.runtime.StateMachinePath;
import com.obrivio.unimod.runtime.context.StateMachineContextImpl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Model1EventProcessorTest {
    private final Model1EventProcessor processor = new Model1EventProcessor();
    private final StateMachinePath a1 = new StateMachinePath("A1");

    /**
     * Runs one event on A1 from the given state with a fresh context.
     */
    private StateMachineConfig process(String event, String state) throws SystemException {
        return processor.process(new Event(event), StateMachineContextImpl.create(), a1, new StateMachineConfig(state));
    }

    @Test
    public void eventsWithoutTransitionLeaveTheStateAsItIs() throws SystemException {
        // These 14 "state event" pairs do change the state and are left out. The other 50 of the 8
        // by 8 combinations must return the state they started in.
        List<String> transitions = Arrays.asList("Sleep e7", "Neutral e3", "Neutral e4", "Neutral e6", "Reverse e5",
                                                 "Gear1 e5", "Gear1 e1", "Gear2 e1", "Gear2 e2", "Gear3 e1",
                                                 "Gear3 e2", "Gear4 e1", "Gear4 e2", "Gear5 e2");
        for (String state : new String[] {"Sleep", "Neutral", "Reverse", "Gear1", "Gear2", "Gear3", "Gear4", "Gear5"}) {
            for (String event : new String[] {"e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8"}) {
                // The pair is the assertion message, so a failure names the state and event that
                // moved.
                if (!transitions.contains(state + " " + event)) {
                    assertEquals(state + " " + event, state, process(event, state).getActiveState());
                }
            }
        }
    }

    @Test
    public void unknownMachinesAndUnstableStatesAreSystemExceptions() throws SystemException {
        // Each row holds the machine, the starting state, and the expected message. Top and s2 are
        // not stable states to process from, and Gear9 is not a state of A1.
        for (String[] wrong : new String[][] {{"A2", "Sleep", "Unknown state machine [A2]"},
                                              {"A1", "Top", "Incorrect stable state [Top] in state machine [A1]"},
                                              {"A1", "s2", "Incorrect stable state [s2] in state machine [A1]"},
                                              {"A1", "Gear9", "Incorrect stable state [Gear9] in state machine [A1]"}}) {
            try {
                processor.process(new Event("e7"), StateMachineContextImpl.create(), new StateMachinePath(wrong[0]),
                                  new StateMachineConfig(wrong[1]));
                // Reached only if process did not throw; the state names the failing row.
                fail(wrong[1]);
            } catch (SystemException e) {
                // The processor's error is the parent of the SystemException, not the exception
                // itself.
                assertTrue(e.getParentException() instanceof EventProcessorException);
                assertEquals(wrong[2], e.getParentException().getMessage());
            }
        }
        // transiteToStableState also rejects an unknown machine, with the same message.
        try {
            processor.transiteToStableState(StateMachineContextImpl.create(), new StateMachinePath("A2"),
                                            new StateMachineConfig("Top"));
            fail();
        } catch (SystemException e) {
            assertEquals("Unknown state machine [A2]", e.getParentException().getMessage());
        }
    }

    @Test
    public void modelStartsAtTopResolvedToSleepAndEndsOnlyInS2() throws Exception {
        ModelStructure structure = processor.getModelStructure();
        assertEquals("A1", structure.getRootPath().getStateMachine());
        StateMachineConfig top = structure.getTopConfig("A1");
        // Top resolves to Sleep, while an already stable state such as Gear2 comes back unchanged.
        assertEquals("Sleep", processor.transiteToStableState(StateMachineContextImpl.create(), a1, top).getActiveState());
        assertEquals("Gear2", processor.transiteToStableState(StateMachineContextImpl.create(), a1,
                                                              new StateMachineConfig("Gear2")).getActiveState());
        assertTrue(structure.isFinal("A1", new StateMachineConfig("s2")));
        assertFalse(structure.isFinal("A1", new StateMachineConfig("Neutral")));
        // Unlike process, isFinal throws the EventProcessorException itself, with no
        // SystemException around it.
        try {
            structure.isFinal("A2", top);
            fail();
        } catch (EventProcessorException e) {
            assertEquals("Unknown state machine [A2]", e.getMessage());
        }
    }
}
