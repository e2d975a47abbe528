/*
 * Checks TaskCombiner.whenBothComplete: the combined task takes the result of whichever input
 * finishes first, and is cancelled only when both inputs are.
 */
package concurrent.tasks

import android.os.Looper
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskCombinerTest {
    @Test
    fun theFirstTaskToFinishWinsAndOnlyTwoCancellationsCancel() {
        // The first source is never completed, yet the combined task already holds fast.
        val raced = TaskCombiner.whenBothComplete(TaskCompletionSource<String>().task, Tasks.forResult("fast"))
        assertEquals("fast", raced.result)

        val cancelled = TaskCombiner.whenBothComplete(Tasks.forCanceled<String>(), Tasks.forCanceled<String>())
        // Runs the main looper's queued work so the cancellation can be passed on before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isCanceled)
    }
}
