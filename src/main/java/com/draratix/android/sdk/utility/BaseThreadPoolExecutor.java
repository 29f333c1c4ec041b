/*
 * Lets callers halt a pool between tasks. pause sets a flag that each worker checks in
 * beforeExecute before it runs a task, and resume clears the flag and wakes every waiting worker.
 */
package com.draratix.android.sdk.utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed thread pool with named threads whose queued tasks wait while it is paused.
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {
    private boolean paused;

    private BaseThreadPoolExecutor(int threads, ThreadFactory threadFactory) {
        // Core and maximum size match and the queue is unbounded, so the pool never grows past
        // threads and never rejects a task for lack of room.
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    public static BaseThreadPoolExecutor newFixedThreadPool(final String name, int threads) {
        return new BaseThreadPoolExecutor(threads, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are numbered from 1, for example disk_io_thread-1.
                return new Thread(runnable, name + "-" + count.incrementAndGet());
            }
        });
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        synchronized (this) {
            // The loop checks the flag again after each wake-up, since wait can return early.
            while (paused) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait; the interrupt flag is set again and the task
                    // runs even while the pool is paused.
                    thread.interrupt();
                    return;
                }
            }
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }
}
