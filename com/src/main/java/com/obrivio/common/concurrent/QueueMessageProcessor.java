/*
 * Receives each message pulled from a queue by its pump threads.
 */
package com.obrivio.common.concurrent;

public interface QueueMessageProcessor {
    public void processMessage(Object msg);
}
