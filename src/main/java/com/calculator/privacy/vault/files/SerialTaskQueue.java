/*
 * Runs submitted Runnables one at a time in submission order, each on a new thread, through a
 * process-wide singleton. Both entry points are synchronized on the instance.
 */
package com.calculator.privacy.vault.files;

import java.util.Iterator;
import java.util.Vector;

final class SerialTaskQueue {
    private static SerialTaskQueue instance = new SerialTaskQueue();
    
    private final Vector<Runnable> pending = new Vector<>();
    private final Vector<Runnable> running = new Vector<>();

    private SerialTaskQueue() {}

    public static SerialTaskQueue getInstance() {
        return instance;
    }

    /**
     * Called only while the instance lock is held; it starts at most one pending task, and only
     * when nothing is running.
     */
    private void runNext() {
        if (running.size() > 0) {
            return;
        }
        if (pending.isEmpty()) {
            return;
        }
        Iterator<Runnable> iter = pending.iterator();
        while (iter.hasNext()) {
            Runnable task = iter.next();
            iter.remove();
            running.add(task);
            execute(task);
            if (running.size() > 0) {
                break;
            }
        }
    }

    private void execute(final Runnable task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
                // Each finished task hands over to the next pending one from its own worker
                // thread.
                onTaskFinished(task);
            }
        }).start();
    }

    private synchronized void onTaskFinished(Runnable task) {
        running.remove(task);
        runNext();
    }

    final synchronized void enqueue(Runnable task) {
        pending.add(task);
        runNext();
    }
}
