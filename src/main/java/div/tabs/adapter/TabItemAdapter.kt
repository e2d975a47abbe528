/*
 * Wraps one tab item for the tabs widget, resolving its title with the given resolver and exposing
 * the wrapped item through getItem.
 */
package div.tabs.adapter

import U5.c_2

import W6.L_2
import W6.P9_2
import W6.db

import android.util.DisplayMetrics

import com.yandex.div.internal.widget.tabs.e_2

public class TabItemAdapter(
    private val item: db.f_2,
    private val displayMetrics: DisplayMetrics,
    private val resolver: J6.e_2
) : e_2.g_2.a_2 {
    override fun getTitle(): String = item.b.c(resolver)

    override fun c(): Int? = c_2.A0(item.a_6.c().getHeight(), displayMetrics, resolver)

    override fun a(): L_2 = item.c

    /**
     * Unlike c(), passes the height to c_2.A0 only when it is a P9_2.c_2, otherwise returns null.
     */
    override fun b(): Int? =
        item.a_6.c().getHeight().let { if (it is P9_2.c_2) c_2.A0(it, displayMetrics, resolver) else null }

    public fun getItem(): db.f_2 = item
}
