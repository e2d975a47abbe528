/*
 * Builds TabItemAdapter from db.f_2, given a Div whose height is chosen per test, a title lambda
 * and a fixed action, with density 2. It then checks what the adapter reads back.
 */
package div.tabs.adapter

import J6.e_2
import W6.Div
import W6.L_2
import W6.P9_2
import W6.db
import android.util.DisplayMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabItemAdapterTest {
    /**
     * With density 2, the test expects the 24 given in to come back as 48.
     */
    private val metrics = DisplayMetrics().apply { density = 2f }
    private val action = L_2()

    private fun adapter(height: P9_2) =
        TabItemAdapter(db.f_2(Div { Div.Base { height } }, { "Prices" }, action), metrics, object : e_2 {})

    @Test
    fun readsTitleHeightAndActionFromItsItem() {
        val fixed = adapter(P9_2.c_2(24))
        assertEquals("Prices", fixed.getTitle())
        assertEquals(48, fixed.b())
        assertEquals(48, fixed.c())
        assertSame(action, fixed.a())

        // An anonymous P9_2 subclass is expected to give null from b().
        assertNull(adapter(object : P9_2() {}).b())
    }
}
