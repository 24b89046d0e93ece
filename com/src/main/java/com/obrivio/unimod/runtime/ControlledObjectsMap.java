package com.obrivio.unimod.runtime;

/**
 * Finds controlled objects by the names the model gives them.
 *
 */
public interface ControlledObjectsMap {
    public ControlledObject getControlledObject(String coName);
}
