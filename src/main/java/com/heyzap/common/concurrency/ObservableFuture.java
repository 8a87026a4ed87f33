package com.heyzap.common.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that tells its listeners, on their executors, once it completes.
 */
public interface ObservableFuture<V> extends Future<V> {

    /**
     * Runs once the future completes, at once when it already has.
     */
    void addListener(Listener listener, Executor executor);

    interface Listener {
        /**
         * error is null exactly when the future completed with a value.
         */
        void onComplete(Object value, Throwable error);
    }

}
