package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.SystemException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.context.StateMachineContext;

/**
 * Base of a model's generated event processor. The engine hands it the controlled objects and
 * runs each event through process; the fire methods trace every step of a transition on
 * System.out, one line each, in the order the steps are taken.
 *
 */
public abstract class AbstractEventProcessor {
    private ControlledObjectsMap controlledObjectsMap;

    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
        this.controlledObjectsMap = controlledObjectsMap;
    }

    public abstract ModelStructure getModelStructure();

    /**
     * @return the configuration the state machine is in after the event
     */
    protected abstract StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path,
                                                  StateMachineConfig config)
            throws SystemException;

    /**
     * @return the first stable configuration reached from the given one without an event
     */
    protected abstract StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path,
                                                                StateMachineConfig config)
            throws SystemException;

    protected void fireComeToState(StateMachineContext context, StateMachinePath path, String state) {
        trace(path, "come to state", state);
    }

    protected void fireTransitionCandidate(StateMachineContext context, StateMachinePath path, String state,
                                           Event event, String transition) {
        trace(path, "transition candidate", transition);
    }

    protected void fireTransitionFound(StateMachineContext context, StateMachinePath path, String state,
                                       Event event, String transition) {
        trace(path, "transition found", transition);
    }

    protected void fireBeforeOutputActionExecution(StateMachineContext context, StateMachinePath path,
                                                   String transition, String outputAction) {
        trace(path, "before output action", outputAction);
    }

    protected void fireAfterOutputActionExecution(StateMachineContext context, StateMachinePath path,
                                                  String transition, String outputAction) {
        trace(path, "after output action", outputAction);
    }

    private void trace(StateMachinePath path, String step, String argument) {
        System.out.println(path.getStateMachine() + ": " + step + " " + argument);
    }
}
