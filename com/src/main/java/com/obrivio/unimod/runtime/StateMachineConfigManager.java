package com.obrivio.unimod.runtime;

/**
 * Keeps the configuration of a state machine between two events.
 *
 */
public interface StateMachineConfigManager {
    /**
     * @return the configuration stored last for the path, or null before the first store
     */
    public StateMachineConfig getConfig(StateMachinePath path);

    public void storeConfig(StateMachinePath path, StateMachineConfig config);
}
