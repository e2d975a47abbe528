// Stand-in for the tabbed-card input of an outside layout library that is not served here, under the
// names the code uses: g_2.a_2 is one tab, with its title, its height as a layout-params size (c), its
// click action (a) and its fixed height (b).
package com.yandex.div.internal.widget.tabs

import W6.L_2

class e_2 {
    class g_2 {
        interface a_2 {
            fun getTitle(): String

            fun c(): Int?

            fun a(): L_2

            fun b(): Int?
        }
    }
}
