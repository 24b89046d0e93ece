package com.obrivio.unimod.runtime;

import com.obrivio.common.concurrent.AbstractQueue;
import com.obrivio.common.exception.CommonException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.context.StateMachineContext;

/**
 * Event manager of an engine. Events are queued and processed one at a time, in the order they
 * were handled, on the queue's single pump thread, whichever thread sends them.
 *
 */
public class QueuedHandler {
    private final AbstractQueue queue = new AbstractQueue(msg -> process((Object[])msg));
    private ModelEngine engine;

    public QueuedHandler() {
        super();
    }

    void setEngine(ModelEngine engine) {
        this.engine = engine;
    }

    public void handle(Event event, StateMachineContext context) {
        queue.push(new Object[] {event, context});
    }

    /**
     * A CommonException from one event is printed, and the next event is still processed.
     */
    private void process(Object[] item) {
        try {
            engine.process((Event)item[0], (StateMachineContext)item[1]);
        } catch (CommonException e) {
            System.out.println(e.getChainedMessage());
        }
    }

    void stop() {
        queue.stop();
    }
}
