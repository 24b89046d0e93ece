package com.obrivio.unimod.runtime.context;

/**
 * Context that carries nothing from one event to the next.
 *
 */
public class StateMachineContextImpl implements StateMachineContext {
    private StateMachineContextImpl() {
        super();
    }

    public static StateMachineContext create() {
        return new StateMachineContextImpl();
    }
}
