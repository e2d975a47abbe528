package concurrent.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCombiner {

  // Runs continuations on the calling thread.
  private static final Executor DIRECT_EXECUTOR = Runnable::run;

  /**
   * Shared by both input tasks, so the checks run once per finished task. That can happen on two
   * threads at once.
   */
  private static Task onTaskCompleted(
      TaskCompletionSource taskCompletionSource,
      AtomicBoolean isComplete,
      CancellationTokenSource cancellationTokenSource,
      Task t)
  {
    if (t.isSuccessful()) {
      taskCompletionSource.trySetResult(t.getResult());
    } else if (t.getException() != null) {
      taskCompletionSource.trySetException(t.getException());
    } else if (isComplete.getAndSet(true)) {
      cancellationTokenSource.cancel();
    }

    return Tasks.forResult(null);
  }

  /**
   * Returns a new Task that completes with the result or the failure of the first of the two tasks
   * that succeeds or fails. The returned Task is cancelled only when both tasks are cancelled.
   *
   * @param t1  first Task
   * @param t2  second Task
   */
  public static Task whenBothComplete(Task t1, Task t2) {
    CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
    TaskCompletionSource taskCompletionSource = new TaskCompletionSource(cancellationTokenSource.getToken());

    AtomicBoolean isComplete = new AtomicBoolean(false);
    Continuation continuation = (t) ->
            onTaskCompleted(taskCompletionSource, isComplete, cancellationTokenSource, t);

    // Continuations run directly on whichever thread completes each task, so these two may race.
    // The AtomicBoolean keeps that race harmless.
    t1.continueWithTask(DIRECT_EXECUTOR, continuation);
    t2.continueWithTask(DIRECT_EXECUTOR, continuation);

    return taskCompletionSource.getTask();
  }
}
