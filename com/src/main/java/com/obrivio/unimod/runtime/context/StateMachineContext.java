package com.obrivio.unimod.runtime.context;

/**
 * Context that one event is processed in; output actions receive it.
 *
 */
public interface StateMachineContext {
}
