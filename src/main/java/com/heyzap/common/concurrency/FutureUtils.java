/*
 * Helpers over ObservableFuture: withTimeout races a future's outcome against a task scheduled on
 * the given executor, and FutureListener turns a listener's raw callback into a typed result or
 * exception that it reads back from the future it watches. Both rely on SettableFuture keeping
 * only its first completion, so whichever of outcome and timeout comes second is dropped.
 */
package com.heyzap.common.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * The returned future completes with the input's outcome, or with a TimeoutException once
     * timeout has passed. A SettableFuture is timed out itself and returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> SettableFuture<T> withTimeout(final ObservableFuture<T> future, final ScheduledExecutorService executor, final long timeout, final TimeUnit unit) {
        // Reusing a SettableFuture means the timeout completes the caller's own future, so anyone
        // else holding it also sees the TimeoutException.
        final SettableFuture<T> result;
        if (future instanceof SettableFuture) {
            result = (SettableFuture<T>) future;
        } else {
            result = SettableFuture.create();
            // The forwarder runs on the thread that completes the input, because this executor
            // runs each command in place.
            future.addListener(result.forwarder(), new Executor() {
                @Override
                public void execute(final Runnable command) {
                    command.run();
                }
            });
        }
        // The timeout task is not cancelled on success, and its setException then returns false
        // and changes nothing. For example, with a timeout of 5 SECONDS and an outcome after 2
        // seconds, the result keeps that outcome.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                result.setException(new TimeoutException("timed out after " + timeout + " " + unit));
            }
        }, timeout, unit);
        return result;
    }

    /**
     * Hands the future's value, or the exception it failed with, to onComplete.
     */
    public abstract static class FutureListener<T> implements ObservableFuture.Listener {

        private final ObservableFuture<T> future;

        public FutureListener(final ObservableFuture<T> future) {
            this.future = future;
        }

        @Override
        public final void onComplete(final Object value, final Throwable error) {
            // The future is read back instead of using the callback's arguments, so the result is
            // typed as T; this runs after completion, so get returns without waiting.
            T result = null;
            Exception exception = null;
            try {
                result = future.get();
            } catch (ExecutionException e) {
                // The ExecutionException is unwrapped to the failure the future was completed with
                // when that failure is an Exception; an Error cause stays wrapped.
                exception = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            } catch (InterruptedException | RuntimeException e) {
                exception = e;
            }
            onComplete(result, exception);
        }

        public abstract void onComplete(T result, Exception exception);

    }

}
