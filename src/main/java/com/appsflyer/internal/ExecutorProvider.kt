/*
 * Supplies executors for background work: one lazily built pool reused by every getSharedExecutor
 * call, plus factories that build a new executor on each call.
 */
package com.appsflyer.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// Shared executor, created on first use.
private val sharedExecutor: Lazy<ExecutorService> =
            lazy { createThreadPoolExecutor() }

fun createThreadPoolExecutor(): ExecutorService {
    // The SynchronousQueue holds no tasks, so while four threads are busy a fifth submission is
    // rejected.
    return ThreadPoolExecutor(1, 4, 30L, TimeUnit.SECONDS, SynchronousQueue()).apply {
        // Lets even the core thread exit after 30 idle seconds.
        allowCoreThreadTimeOut(true)
    }
}

fun getSharedExecutor(): ExecutorService {
    return sharedExecutor.value
}

fun createSingleThreadScheduledExecutor(): ScheduledExecutorService {
    return Executors.newSingleThreadScheduledExecutor()
}

fun createScheduledThreadPool(): ScheduledExecutorService {
    return Executors.newScheduledThreadPool(1)
}
