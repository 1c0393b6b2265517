package com.evrivel.realityscan.util;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import kotlinx.coroutines.sync.Semaphore;
import kotlinx.coroutines.sync.SemaphoreKt;

/**
 * A read/write lock: readers take one of the 100 permits, a writer holds the mutex and takes them
 * all. Each holder builds its own semaphore and mutex; instances never share them.
 */
public final class ChannelHolder {

    public final Semaphore semaphore = SemaphoreKt.Semaphore(100, 0);

    public final Mutex mutex = MutexKt.Mutex(false);
}
