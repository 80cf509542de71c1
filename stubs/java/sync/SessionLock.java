/*
 * Stands in for a renamed kotlinx.coroutines Mutex holder: the lock a suspended client handshake
 * holds; lock and unlock hand on to kotlinx.coroutines' Mutex.
 */
package sync;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class SessionLock {
    public final Mutex mutex = MutexKt.Mutex(false);
}
