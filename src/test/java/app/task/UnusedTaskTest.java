/*
 * Tests TaskRace and SerialExecutor with the Tasks API. The race is checked for letting the first
 * outcome win, for ignoring the later one and for cancelling only after both inputs cancel.
 * SerialExecutor is checked for running jobs one at a time in order on a pool, and for holding the
 * queue until a task returned by a job completes.
 */
package app.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnusedTaskTest {

    @Test
    public void raceTakesTheFirstOutcomeAndIsCancelledOnlyWhenBothAre() {
        TaskCompletionSource<String> slow = new TaskCompletionSource<>();
        TaskCompletionSource<String> fast = new TaskCompletionSource<>();
        Task<String> won = TaskRace.race(slow.getTask(), fast.getTask());
        // fast completes first, so its result wins and slow's later exception is ignored.
        fast.setResult("fast");
        slow.setException(new IllegalStateException("late"));
        assertEquals("fast", won.getResult());

        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        TaskCompletionSource<String> later = new TaskCompletionSource<>();
        Task<String> failed = TaskRace.race(failing.getTask(), later.getTask());
        // A failure that comes first wins the same way, and its exception becomes the race's.
        failing.setException(new IllegalStateException("failed"));
        later.setResult("later");
        assertEquals("failed", failed.getException().getMessage());

        CancellationTokenSource cancelA = new CancellationTokenSource();
        CancellationTokenSource cancelB = new CancellationTokenSource();
        TaskCompletionSource<String> a = new TaskCompletionSource<>(cancelA.getToken());
        TaskCompletionSource<String> b = new TaskCompletionSource<>(cancelB.getToken());
        Task<String> both = TaskRace.race(a.getTask(), b.getTask());
        cancelA.cancel();
        // Task listeners without an executor run on the main thread, which Robolectric holds
        // paused until idled.
        shadowOf(getMainLooper()).idle();
        // One cancelled input is not enough; the race stays open while b may still finish.
        assertFalse(both.isComplete());
        cancelB.cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(both.isCanceled());
    }

    @Test
    public void serialExecutorRunsJobsInOrderAndWaitsForAReturnedTask() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            SerialExecutor serial = new SerialExecutor(pool);
            // Jobs run on pool threads while the test thread reads the list, hence a list that
            // allows concurrent reads and writes.
            List<String> done = new CopyOnWriteArrayList<>();
            TaskCompletionSource<Void> pending = new TaskCompletionSource<>();
            serial.enqueue(() -> done.add("first"));
            serial.enqueueTask(() -> {
                done.add("second");
                return pending.getTask();
            });
            CountDownLatch finished = new CountDownLatch(1);
            serial.enqueue(() -> done.add("third"))
                    .addOnCompleteListener(Runnable::run, t -> finished.countDown());

            // While pending is open the third job must not start, so the latch stays at one for
            // the 300 ms wait.
            assertFalse(finished.await(300, TimeUnit.MILLISECONDS));
            assertEquals(List.of("first", "second"), done);
            pending.setResult(null);
            assertTrue(finished.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("first", "second", "third"), done);
        } finally {
            pool.shutdownNow();
        }
    }
}
