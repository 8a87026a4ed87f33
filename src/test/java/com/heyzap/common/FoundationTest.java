/*
 * Robolectric tests for shared building blocks: SettableFuture completion and listeners,
 * FutureUtils.withTimeout, version comparison and consent parsing. The future tests share one
 * single-threaded scheduled executor, so listeners and timeouts run in submission order on that
 * one thread.
 */
package com.heyzap.common;

import static org.junit.Assert.*;

import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Test
    public void firstCompletionWinsAndLateListenerRuns() throws Exception {
        SettableFuture<String> future = SettableFuture.create();
        assertTrue(future.set("a"));
        // Once a value is set, later set and setException calls return false and leave the first
        // value in place.
        assertFalse(future.set("b"));
        assertFalse(future.setException(new Exception()));
        final AtomicReference<Object> seen = new AtomicReference<>();
        future.addListener(new ObservableFuture.Listener() {
            public void onComplete(final Object value, final Throwable error) {
                seen.set(value);
            }
        }, executor);
        // On the single-thread executor this empty task runs only after the listener queued before
        // it, so waiting on it guarantees the listener has run.
        executor.submit(new Runnable() { public void run() {} }).get();
        assertEquals("a", seen.get());
    }

    @Test
    public void withTimeoutFailsOnlyALateFuture() throws Exception {
        SettableFuture<String> late = SettableFuture.create();
        // withTimeout returns the same future; when nothing sets it within 10 ms, it fails with a
        // TimeoutException as its cause.
        assertSame(late, FutureUtils.withTimeout(late, executor, 10, TimeUnit.MILLISECONDS));
        try {
            late.get(2, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
        SettableFuture<String> early = SettableFuture.create();
        FutureUtils.withTimeout(early, executor, 10, TimeUnit.MILLISECONDS);
        early.set("in time");
        // Sleeps past the 10 ms timeout to show that a value set in time is not overwritten by a
        // timeout.
        Thread.sleep(50);
        assertEquals("in time", early.get());
    }

    @Test
    public void versionsCompareByNumber() {
        // Parts compare as numbers: in the third part 10 beats 2, though "10" sorts before "2" as
        // text.
        assertTrue(Utils.isVersionAtLeast("11.12.10", "11.12.2"));
        assertTrue(Utils.isVersionAtLeast("11.12.2", "11.12.2"));
        assertFalse(Utils.isVersionAtLeast("11.9.9", "11.12.2"));
    }

    @Test
    public void consentDataIsReadFromJsonOnly() {
        Map<String, String> data = Utils.parseConsentData("{\"gdpr\":\"1\",\"consent\":\"abc\"}");
        assertEquals("1", data.get("gdpr"));
        assertEquals("abc", data.get("consent"));
        // Input that is not JSON yields an empty map rather than an exception.
        assertTrue(Utils.parseConsentData("not json").isEmpty());
    }

}
