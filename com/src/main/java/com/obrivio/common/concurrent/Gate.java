package com.obrivio.common.concurrent;

/**
 * The gate class allows to synchronise threads using single object.
 *
 * This synchronisation is based on the object, so threads can use only that object for the synchronisation.
 *
 */
public class Gate {
    private GateState state;

    public Gate() {
        this(false);
    }

    public Gate(boolean opened) {
        super();
        state = new GateState(opened);
    }

    /**
     * notifyAll wakes every thread in pass; each re-checks opened, so a close before they run
     * sends them back to waiting.
     */
    public synchronized void open() {
        state.opened = true;
        notifyAll();
    }

    /**
     * Closing wakes nobody, and threads already past pass are not affected.
     */
    public synchronized void close() {
        state.opened = false;
    }

    public synchronized void pass()
            throws InterruptedException {
        while (!opened()) {
            wait();
        }
    }

    public synchronized boolean opened() {
        return state.opened;
    }

    private final static class GateState {
        public boolean opened;

        public GateState(boolean initState) {
            super();
            opened = initState;
        }
    }
}
