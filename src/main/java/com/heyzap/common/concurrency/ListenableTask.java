/*
 * Running the task only hands it to the executor. Anything execute throws, including an Error,
 * goes to the listener and does not escape on the executor's thread.
 */
package com.heyzap.common.concurrency;

import java.util.concurrent.Executor;

/**
 * Runs execute on its executor. Whatever execute throws is handed to the listener.
 */
public abstract class ListenableTask implements Runnable {

    private final Listener listener;
    private final Executor executor;

    public ListenableTask(final Listener listener, final Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    public abstract void execute();

    @Override
    public final void run() {
        // run returns at once, and execute happens whenever the executor gets to the inner task.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (Throwable t) {
                    listener.onError(ListenableTask.this, t);
                }
            }
        });
    }

    public interface Listener {
        void onError(ListenableTask task, Throwable error);
    }

}
