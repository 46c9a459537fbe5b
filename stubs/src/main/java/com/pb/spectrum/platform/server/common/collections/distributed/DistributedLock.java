// Stand-in for the platform's DistributedLock, a cluster-wide lock; this server is one node, so it
// is a local lock.
package com.pb.spectrum.platform.server.common.collections.distributed;

import java.util.concurrent.locks.ReentrantLock;

public class DistributedLock {

    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
