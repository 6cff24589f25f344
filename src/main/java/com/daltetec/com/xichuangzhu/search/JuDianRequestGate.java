/*
 * Serializes jobs process-wide: a static FIFO queue and a busy flag, both guarded by the class
 * lock, let the next job start only after the previous job's callback clears the flag.
 */
package com.daltetec.com.xichuangzhu.search;

import java.util.ArrayDeque;
import java.util.Queue;

// Runs queued jobs one at a time; each job signals completion through the supplied callback.
public final class JuDianRequestGate {
    private static final Queue<Job> QUEUE = new ArrayDeque<>();
    private static boolean busy;

    private JuDianRequestGate() {
    }

    public interface Job {
        void run(Runnable onDone);
    }

    public static synchronized void enqueue(Job job) {
        if (job == null) {
            return;
        }
        QUEUE.add(job);
        pump();
    }

    private static synchronized void pump() {
        if (busy || QUEUE.isEmpty()) {
            return;
        }
        busy = true;
        Job job = QUEUE.poll();
        if (job == null) {
            busy = false;
            return;
        }
        // The job runs while the class lock is held, and its onDone must be called once for the
        // next job to start.
        job.run(() -> {
            synchronized (JuDianRequestGate.class) {
                busy = false;
                pump();
            }
        });
    }
}
