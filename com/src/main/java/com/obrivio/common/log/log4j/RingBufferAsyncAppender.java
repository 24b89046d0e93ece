/*
 * Asynchronous log4j appender that forwards events at or above the passthrough level and also
 * keeps events below the dump level in a fixed-size ring. When an event at or above the dump level
 * arrives, the ring's contents are written out between start and end marker events.
 * activateOptions creates the ring from the configured size, so it must run before append; until
 * then, or with a size of zero or less, every event is dropped.
 */
package com.obrivio.common.log.log4j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Enhanced extension of Log4j <em>AsyncAppender</em> that preserved recent logging events until event of a certain
 * level and above occurs.
 *
 *
 */
public class RingBufferAsyncAppender extends AsyncAppender {
    private int bufferSize = 0;
    private RingBuffer buffer = null;
    private Level bufferDumpThreshold = null;
    private Level passthroughThreshold = null;

    /**
     * Default, zero parameter constructor.
     */
    public RingBufferAsyncAppender() {
        super();

        // By default 100 events are kept, ERROR triggers a dump and INFO and above are passed, so
        // when buffering is active WARN events are both passed and buffered.
        bufferSize = 100;
        bufferDumpThreshold = Level.ERROR;
        passthroughThreshold = Level.INFO;
    }

    public void activateOptions() {
        if (bufferSize > 0) {
            buffer = new RingBuffer(bufferSize);
        } else {
            LogLog.warn("The size of temporary buffer has not been set. Appender is disabled.");
        }
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Level.toLevel maps an unrecognised name to DEBUG.
     */
    public void setBufferDumpThreshold(String bufferDumpThreshold) {
        this.bufferDumpThreshold = Level.toLevel(bufferDumpThreshold);
    }

    public void setPassthroughThreshold(String passthroughThreshold) {
        this.passthroughThreshold = Level.toLevel(passthroughThreshold);
    }

    public void append(LoggingEvent loggingEvent) {
        // Without a buffer (a size of zero or below) the appender is disabled.
        if (buffer == null) {
            return;
        }

        Level level = loggingEvent.getLevel();

        if (level.isGreaterOrEqual(passthroughThreshold)) {
            super.append(loggingEvent);
        }

        // Buffering and dumping happen only when the appender's own threshold is below the
        // passthrough level or not set; otherwise it acts as a plain AsyncAppender for the passed
        // events.
        if (getThreshold() == null || !getThreshold().isGreaterOrEqual(passthroughThreshold)) {
            if (level.isGreaterOrEqual(bufferDumpThreshold)) {
                dumpBuffer();
            } else {
                // A dump does not clear the ring, so events written out once can appear again in a
                // later dump until they are overwritten.
                buffer.append(loggingEvent);
            }
        }
    }

    private class RingBuffer {
        private Object[] buffer = null;
        private int currentPointer = 0;
        private int lastPointer = 0;

        /**
         * lastPointer keeps the slot just written and currentPointer moves to the next slot, which
         * holds the oldest event once the ring is full and wraps to 0 at the end of the array.
         */
        public synchronized void append(Object obj) {
            lastPointer = currentPointer;
            buffer[currentPointer++] = obj;

            if (currentPointer >= buffer.length) {
                currentPointer = 0;
            }
        }

        /**
         * Starts at currentPointer, the oldest slot, and stops at lastPointer, skipping slots
         * never filled. With size 3 after appending a and b, current is 2 and last is 1: slot 2 is
         * null, slot 0 gives a, then slot 1 gives b. An empty ring yields an empty list.
         */
        public synchronized List toList() {
            ArrayList<Object> result = new ArrayList<Object>();
            int pointer = currentPointer;

            // walk from the oldest entry up to the most recent one, wrapping around the array end
            while (pointer != lastPointer) {
                if (buffer[pointer] != null) {
                    result.add(buffer[pointer]);
                }

                pointer++;

                if (pointer >= buffer.length) {
                    pointer = 0;
                }
            }

            if (buffer[pointer] != null) {
                result.add(buffer[pointer]);
            }

            return result;
        }

        public RingBuffer(int size) {
            super();

            currentPointer = 0;
            lastPointer = 0;
            buffer = new Object[size];
        }
    }

    /**
     * The markers use the dump level and go straight to the parent appender, as do the ring's
     * events, so the passthrough level does not filter them.
     */
    private final void dumpBuffer() {
        super.append(
                new LoggingEvent("",
                                 Category.getInstance(getClass().getName()),
                                 bufferDumpThreshold,
                                 "============= START OF TEMPORARY BUFFER DUMP ============",
                                 null));

        List list = buffer.toList();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            super.append((LoggingEvent)iterator.next());
        }

        super.append(
                new LoggingEvent("",
                                 Category.getInstance(getClass().getName()),
                                 bufferDumpThreshold,
                                 "============= END OF TEMPORARY BUFFER DUMP ============",
                                 null));
    }
}
