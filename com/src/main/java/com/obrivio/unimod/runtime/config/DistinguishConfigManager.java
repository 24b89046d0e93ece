package com.obrivio.unimod.runtime.config;

import com.obrivio.unimod.runtime.StateMachineConfig;
import com.obrivio.unimod.runtime.StateMachineConfigManager;
import com.obrivio.unimod.runtime.StateMachinePath;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one configuration for each state machine, told apart by name. Every event comes with a
 * new context, so the context is not part of the key.
 *
 */
public class DistinguishConfigManager implements StateMachineConfigManager {
    private final Map<String, StateMachineConfig> configs = new HashMap<String, StateMachineConfig>();

    public synchronized StateMachineConfig getConfig(StateMachinePath path) {
        return configs.get(path.getStateMachine());
    }

    public synchronized void storeConfig(StateMachinePath path, StateMachineConfig config) {
        configs.put(path.getStateMachine(), config);
    }
}
