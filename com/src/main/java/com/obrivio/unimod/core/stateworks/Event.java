package com.obrivio.unimod.core.stateworks;

/**
 * Named event sent to a state machine.
 *
 */
public class Event {
    /**
     * Stands for a step taken without an event; its empty name matches the empty event field of
     * such a transition's id, e.g. "s1#Sleep##true".
     */
    public static final Event NO_EVENT = new Event("");

    private final String name;

    public Event(String name) {
        super();

        this.name = name;
    }

    public String getName() {
        return name;
    }
}
