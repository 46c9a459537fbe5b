// Stand-in for the platform's DistributedAtomicReference, a value shared by the cluster under a lock;
// this server is one node, so it is a local value under a local lock. Unlocking a lock that the
// calling thread does not hold does nothing, so a put-and-unlock may be followed by an unlock.
package com.pb.spectrum.platform.server.common.collections.distributed;

import java.util.concurrent.locks.ReentrantLock;

public class DistributedAtomicReference<T> {

    private final ReentrantLock lock = new ReentrantLock();
    private T value;

    /** Locks the reference and gives its value, null if none was put. */
    public T lockAndGet() {
        lock.lock();
        return value;
    }

    public void putAndUnlock(T value) {
        this.value = value;
        unlock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
