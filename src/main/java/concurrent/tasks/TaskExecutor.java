package concurrent.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * execute hands work straight to the service. The submit methods chain each task onto lastTask
 * instead.
 */
public class TaskExecutor implements Executor {
    private final ExecutorService executorService;
    private final Object lock = new Object();

    /**
     * Tail of the chain, guarded by lock. Each submit replaces it with the task it returns.
     */
    private Task lastTask = Tasks.forResult(null);

    TaskExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Returns an {@link ExecutorService} implementation.
     * Unsynchronized.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Unsynchronized submit a task for execution.
     */
    @Override
    public void execute(Runnable t) {
        executorService.execute(t);
    }

    /**
     * Creates a new Task after the last added
     * task finished scheduled on the executor service.
     *
     * @param t Runnable
     */
    public Task submitRunnable(final Runnable t) {
        // Reading and replacing lastTask must happen as one step. Otherwise two submitters could
        // chain onto the same tail.
        synchronized (lock) {
            return lastTask = lastTask.continueWithTask(executorService, ignored -> {
                t.run();
                return Tasks.forResult(null);
            });
        }
    }

    /**
     * Creates a new Task after the last created
     * one finished and returns the result of
     * that.
     *
     * @param t Callable
     */
    public Task submitCallable(final Callable<Task> t) {
        synchronized (lock) {
            return lastTask = lastTask.continueWithTask(executorService, ignored -> {
                return t.call();
            });
        }
    }
}
