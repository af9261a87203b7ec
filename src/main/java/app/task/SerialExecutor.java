/*
 * Runs work on a wrapped ExecutorService in strict order. It does this by chaining each enqueued
 * job onto the previous job's Task. The lock guards the shared tail, so concurrent callers still
 * get one order. execute skips that chain.
 */
package app.task;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class SerialExecutor implements Executor {

    private final ExecutorService executor;
    private final Object lock = new Object();

    /**
     * Starts as a completed task so the first enqueued job runs at once.
     */
    private Task<?> tail = Tasks.forResult(null);

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The previous task is ignored, so a failed or cancelled job does not stop later ones.
     */
    private static Task<Void> runThen(Runnable runnable, Task<?> ignored) {
        runnable.run();
        return Tasks.forResult(null);
    }

    private static <T> Task<T> callThen(Callable<Task<T>> callable, Task<?> ignored)
            throws Exception {
        return callable.call();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public Task<Void> enqueue(Runnable runnable) {
        synchronized (lock) {
            tail = tail.continueWithTask(executor, task -> runThen(runnable, task));
            return (Task<Void>) tail;
        }
    }

    /**
     * The returned task follows the Task that the callable returns, so the next job waits for that
     * whole Task to finish.
     */
    public <T> Task<T> enqueueTask(Callable<Task<T>> callable) {
        synchronized (lock) {
            tail = tail.continueWithTask(executor, task -> callThen(callable, task));
            return (Task<T>) tail;
        }
    }
}
