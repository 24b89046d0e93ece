/*
 * Exercises AbstractQueue's pump threads, Gate and PostBox. startBlocked runs a body on a new
 * thread and returns only once that thread is WAITING, so a test can release a blocked thread
 * without racing its start. pumps finds pump threads by their name prefix, so a test compares the
 * sets taken before and after it creates a queue.
 */
package com.obrivio.common.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class ConcurrentTest {
    interface Blocking {
        void run() throws InterruptedException;
    }

    private static Thread startBlocked(Blocking body) throws InterruptedException {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls until the thread parks; a body that never blocks keeps this loop running until the
        // test's timeout ends it.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        return thread;
    }

    private static Set<Thread> pumps() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith(AbstractQueue.class.getName() + "$EventPump-"))
                .collect(Collectors.toSet());
    }

    @Test(timeout = 10000)
    public void pumpProcessesPushedMessagesInOrder() throws InterruptedException {
        List<Object> processed = Collections.synchronizedList(new ArrayList<Object>());
        PostBox done = new PostBox();
        AbstractQueue queue = new AbstractQueue(msg -> {
            processed.add(msg);
            if ("c".equals(msg)) {
                done.send();
            }
        });
        queue.push("a");
        queue.push("b");
        queue.push("c");

        // Blocks until the handler has seen c; only then is the list read, and it must hold the
        // messages in push order.
        done.receive();
        assertEquals(Arrays.asList("a", "b", "c"), processed);
        queue.stop();
    }

    @Test(timeout = 10000)
    public void stopEndsEveryPump() throws InterruptedException {
        Set<Thread> before = pumps();
        // The second argument is expected to be the pump count, so this queue adds two threads.
        AbstractQueue queue = new AbstractQueue(msg -> { }, 2);
        Set<Thread> started = pumps();
        // Removing pumps that existed before leaves only this queue's threads, even if another
        // test's pumps are still alive.
        started.removeAll(before);
        assertEquals(2, started.size());

        queue.stop();
        for (Thread pump : started) {
            pump.join(5000);
            assertFalse(pump.getName(), pump.isAlive());
        }
    }

    @Test(timeout = 10000)
    public void gatePassBlocksWhileClosed() throws InterruptedException {
        Gate gate = new Gate();
        Thread passer = startBlocked(gate::pass);
        assertTrue(passer.isAlive());

        gate.open();
        passer.join(5000);
        assertFalse(passer.isAlive());
    }

    @Test(timeout = 10000)
    public void postBoxGivesOneReceivePerSend() throws InterruptedException {
        PostBox box = new PostBox();
        box.send();
        // Two sends allow two receives: after the first receive one send is still available, and
        // after the second none is.
        box.send();
        box.receive();
        assertTrue(box.available());
        box.receive();
        assertFalse(box.available());

        // A receive on an empty box blocks, one send releases it, and that send is consumed, so
        // none is left available.
        Thread receiver = startBlocked(box::receive);
        box.send();
        receiver.join(5000);
        assertFalse(receiver.isAlive());
        assertFalse(box.available());
    }
}
