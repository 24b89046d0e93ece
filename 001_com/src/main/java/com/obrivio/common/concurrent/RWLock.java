package com.obrivio.common.concurrent;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read-write lock: readers share it, a writer holds it alone. Each get blocks until the lock is
 * held and then returns true; releaseLock gives back the lock that the calling thread holds.
 *
 */
public class RWLock {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public boolean getReadLock() {
        lock.readLock().lock();

        return true;
    }

    public boolean getWriteLock() {
        lock.writeLock().lock();

        return true;
    }

    public void releaseLock() {
        if (lock.isWriteLockedByCurrentThread()) {
            lock.writeLock().unlock();
        } else {
            lock.readLock().unlock();
        }
    }
}
