package com.obrivio.unimod.runtime;

/**
 * Static description of a model, as the engine needs it.
 *
 */
public interface ModelStructure {
    public StateMachinePath getRootPath()
            throws EventProcessorException;

    public StateMachineConfigManager getConfigManager(String stateMachine)
            throws EventProcessorException;

    /**
     * @return the configuration every run of the state machine starts from
     */
    public StateMachineConfig getTopConfig(String stateMachine)
            throws EventProcessorException;

    public boolean isFinal(String stateMachine, StateMachineConfig config)
            throws EventProcessorException;
}
