package com.obrivio.unimod.runtime;

/**
 * Marks an object whose output actions a state machine calls.
 *
 */
public interface ControlledObject {
}
