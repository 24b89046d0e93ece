package com.obrivio.unimod.runtime;

/**
 * Configuration of a state machine: the state it is in.
 *
 */
public class StateMachineConfig {
    private final String activeState;

    public StateMachineConfig(String activeState) {
        super();

        this.activeState = activeState;
    }

    public String getActiveState() {
        return activeState;
    }
}
