/*
 * Checks that TaskExecutor runs submitted work in order even on a two-thread pool, and that
 * submitCallable's task completes with the task its callable returns.
 */
package concurrent.tasks

import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskExecutorTest {
    @Test
    fun runsSubmittedWorkOneAfterAnotherAndPassesOnTheResult() {
        val executor = TaskExecutor(Executors.newFixedThreadPool(2))
        val order = Collections.synchronizedList(mutableListOf<String>())

        // The sleep gives the second job time to overtake on the pool's other thread; the order
        // list shows that it waited.
        executor.submitRunnable { Thread.sleep(100); order.add("first") }
        val last = executor.submitCallable { order.add("second"); Tasks.forResult("done") }
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds instead of blocking forever, then the assertions report
        // whatever state was reached.
        while (!last.isComplete && System.currentTimeMillis() < deadline) Thread.sleep(10)

        assertEquals(listOf("first", "second"), order)
        assertEquals("done", last.result)
        executor.executorService.shutdown()
    }
}
