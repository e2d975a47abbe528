// Stand-in for a size helper of an outside layout library that is not served here, under the names the
// code uses.
package U5

import J6.e_2
import W6.P9_2
import android.util.DisplayMetrics
import android.view.ViewGroup

object c_2 {
    /**
     * A size for layout params, in pixels: a fixed size converted from dp, any other kind
     * MATCH_PARENT.
     */
    @JvmStatic
    fun A0(size: P9_2, metrics: DisplayMetrics, resolver: e_2): Int =
        if (size is P9_2.c_2) Math.round(size.value * metrics.density) else ViewGroup.LayoutParams.MATCH_PARENT
}
