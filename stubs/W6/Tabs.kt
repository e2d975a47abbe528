// Stand-in for the tab data of an outside layout library that is not served here, under the names the
// code uses: db.f_2 is a tab item (a_6 its content, b its title, c its title click action), L_2 an
// action, P9_2 a size and P9_2.c_2 a fixed size in dp. Div names the content type, which the code
// doesn't name.
package W6

import J6.b_2

class db {
    class f_2(@JvmField val a_6: Div, @JvmField val b: b_2<String>, @JvmField val c: L_2)
}

open class L_2

abstract class P9_2 {
    class c_2(@JvmField val value: Int) : P9_2()
}

fun interface Div {
    fun c(): Base

    fun interface Base {
        fun getHeight(): P9_2
    }
}
