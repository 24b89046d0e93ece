/*
 * Counts messages as a blocking counter: send adds one and wakes waiting threads, receive waits
 * until the count is positive and takes one. A negative initial count, such as -2, needs three
 * sends before a receive returns.
 */
package com.obrivio.common.concurrent;

/**
 * The PostBox class accumulates messages passed to it and allows one to receive them.
 *
 */
public class PostBox {
    private MsgCount sent;

    public PostBox() {
        this(0);
    }

    public PostBox(long init) {
        super();
        sent = new MsgCount(init);
    }

    public synchronized boolean available() {
        return sent.count > 0;
    }

    public synchronized void await()
            throws InterruptedException {
        while (!available()) {
            wait();
        }
    }

    public synchronized void receive()
            throws InterruptedException {
        await();
        // Taken in the same synchronized call as the wait, so no other receiver can claim this
        // message in between.
        sent.count -= 1;

    }

    public synchronized void send() {

        sent.count += 1;
        notifyAll();
    }

    public String toString() {
        return getClass().getName() + "[" + sent.count + "]";
    }

    private final static class MsgCount {
        public long count;

        public MsgCount(long init) {
            super();
            count = init;
        }

        public String toString() {
            return getClass().getName() + "[" + count + "]";
        }
    }
}
