package app.task;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRace {

    /**
     * Runs each continuation on the thread that completes the input, so the outcome is forwarded
     * without another executor hop.
     */
    private static final Executor DIRECT_EXECUTOR = (command) -> command.run();

    /**
     * Returns a Task that completes with the result or the exception of whichever of
     * {@code task1} and {@code task2} completes first that way. It is cancelled only when
     * both tasks end without a result or an exception.
     */
    public static <T> Task<T> race(Task<T> task1, Task<T> task2) {
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        TaskCompletionSource<T> completer =
                new TaskCompletionSource<>(cancellationTokenSource.getToken());
        // Counts cancelled inputs only. The first cancellation sets it, and the second finds it
        // already set.
        AtomicBoolean oneCancelled = new AtomicBoolean(false);

        Continuation<T, Task<Void>> onDone =
                task -> onTaskDone(completer, oneCancelled, cancellationTokenSource, task);
        task1.continueWithTask(DIRECT_EXECUTOR, onDone);
        task2.continueWithTask(DIRECT_EXECUTOR, onDone);

        return completer.getTask();
    }

    private static <T> Task<Void> onTaskDone(
            TaskCompletionSource<T> completer,
            AtomicBoolean oneCancelled,
            CancellationTokenSource cancellationTokenSource,
            Task<T> task) {
        if (task.isSuccessful()) {
            // The try* calls let the later of the two inputs lose quietly instead of throwing on
            // an already completed source.
            completer.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            completer.trySetException(task.getException());
        } else if (oneCancelled.getAndSet(true)) {
            cancellationTokenSource.cancel();
        }
        // continueWithTask needs a Task back; its value is unused.
        return Tasks.forResult(null);
    }
}
