package com.obrivio.unimod.runtime;

/**
 * Names a state machine of the model.
 *
 */
public class StateMachinePath {
    private final String stateMachine;

    public StateMachinePath(String stateMachine) {
        super();

        this.stateMachine = stateMachine;
    }

    public String getStateMachine() {
        return stateMachine;
    }
}
