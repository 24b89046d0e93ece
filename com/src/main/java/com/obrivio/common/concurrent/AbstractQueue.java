package com.obrivio.common.concurrent;

import java.util.LinkedList;

/**
 * Simple messages queue supporting single or multiple processing threads. The queue should not be used for an
 * unexpectedly big number of events because all queued messages are allocated in the memory.
 *
 */
public class AbstractQueue {
    private Queue queue;
    private boolean stopped;

    public AbstractQueue(QueueMessageProcessor processor) {
        this(processor, 1);
    }

    /**
     * Starts pumpNo daemon threads at once, all taking from the shared queue, so with several
     * pumps messages can be processed concurrently and out of order.
     */
    public AbstractQueue(QueueMessageProcessor processor, int pumpNo) {
        super();
        stopped = false;

        if (pumpNo < 1) {
            throw new IllegalArgumentException("Number of pumps cannot be less than 1.");
        }

        queue = new Queue();

        for (int i = 0; i < pumpNo; i++) {
            new EventPump(this, queue, processor, i).start();
        }
    }

    public void push(Object msg) {
        queue.push(msg);
    }

    /**
     * Pumps end after their current message; messages still queued are not processed, since pull
     * returns null once stopped. Every waiting pump is woken, so each of them ends.
     */
    public void stop() {
        stopped = true;

        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private final class Queue {
        //TODO: replace with one of the native collections
        //TODO: implement two object working - user one and service one
        private LinkedList queue;

        public Queue() {
            super();
            queue = new LinkedList();
        }

        public synchronized void push(Object msg) {
            queue.addLast(msg);
            this.notify();
        }

        public synchronized Object pull() {
            // The loop re-tests emptiness after every wake-up, because another pump may have taken
            // the message first.
            while (queue.isEmpty() && !stopped) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                }
            }
            if (!stopped) {
                return queue.removeFirst();
            } else {
                return null;
            }
        }
    }

    private final static class EventPump extends Thread {
        private Queue queue;
        private QueueMessageProcessor processor;
        private final AbstractQueue owner;

        public EventPump(AbstractQueue owner, Queue queue, QueueMessageProcessor processor, int no) {
            super("Messages queue");

            this.owner = owner;
            this.queue = queue;
            this.processor = processor;
            // Gives names such as "com.obrivio.common.concurrent.AbstractQueue$EventPump-0".
            setName(getClass().getName() + "-" + no);
            // Daemon threads do not keep the JVM alive, so queued messages can be lost at exit.
            setDaemon(true);
        }

        public void run() {
            while (!owner.stopped) {
                Object msg = queue.pull();

                if (!owner.stopped) {
                    processor.processMessage(msg);
                }
            }
        }
    }
}
