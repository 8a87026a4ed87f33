/*
 * A one-shot future guarded by its own monitor. complete records the value or error under the
 * lock, wakes threads blocked in get, and takes out the pending listeners; addListener either
 * queues a callback or, once the future is done, runs it at once. Listeners run outside the lock,
 * each on the executor it was added with. cancel is just a completion with a
 * CancellationException.
 */
package com.heyzap.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Completed by set or setException. The first completion wins; later ones return false and
 * change nothing.
 */
public final class SettableFuture<V> implements ObservableFuture<V> {

    /**
     * Pending callbacks, emptied on completion, so each one runs at most once.
     */
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done = false;
    private V value;
    private Throwable error;

    private SettableFuture() {
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public final boolean set(final V value) {
        return complete(value, null);
    }

    public final boolean setException(final Throwable error) {
        return complete(null, error);
    }

    /**
     * A listener that completes this future with the outcome it hears.
     */
    @SuppressWarnings("unchecked")
    public final Listener forwarder() {
        return new Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                if (error != null) {
                    setException(error);
                } else {
                    set((V) value);
                }
            }
        };
    }

    /**
     * Every call after the first returns false; for example, set(1) followed by setException(e)
     * leaves the value 1.
     */
    private boolean complete(final V value, final Throwable error) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return false;
            }
            this.value = value;
            this.error = error;
            done = true;
            notifyAll();
            // The listeners are copied and cleared inside the lock. An addListener that races with
            // completion is therefore either queued before this copy or sees done and runs its own
            // callback, but never both.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    @Override
    public final void addListener(final Listener listener, final Executor executor) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // value and error are read when the executor runs this, which is always
                        // after done was set.
                        listener.onComplete(value, error);
                    }
                });
            }
        };
        synchronized (this) {
            if (!done) {
                listeners.add(call);
                return;
            }
        }
        // A listener added after completion is dispatched from the caller's thread through its
        // executor.
        call.run();
    }

    @Override
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored; cancelling an already completed future returns false,
        // and isCancelled stays as it was.
        return setException(new CancellationException());
    }

    @Override
    public final synchronized boolean isCancelled() {
        return error instanceof CancellationException;
    }

    @Override
    public final synchronized boolean isDone() {
        return done;
    }

    @Override
    public final synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return result();
    }

    @Override
    public final synchronized V get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once, so each wakeup only shortens the remaining wait; a zero or
        // negative timeout throws TimeoutException at once unless the future is already done.
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private V result() throws ExecutionException {
        // A cancelled future throws the CancellationException itself, as Future.get specifies,
        // rather than wrapping it in an ExecutionException.
        if (error instanceof CancellationException) {
            throw (CancellationException) error;
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }

}
