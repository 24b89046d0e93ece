package com.obrivio.common.concurrent;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read-write lock; its one caller takes only the write side, which a thread holds alone.
 * getWriteLock blocks until the lock is held and then returns true; releaseLock gives it back.
 *
 */
public class RWLock {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public boolean getWriteLock() {
        lock.writeLock().lock();

        return true;
    }

    public void releaseLock() {
        lock.writeLock().unlock();
    }
}
