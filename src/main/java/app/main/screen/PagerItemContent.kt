/*
 * Invokes the page lambda with the stored pager scope as receiver and the page index as its
 * argument.
 */
package app.main.screen

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * Draws the content of one pager page.
 */
internal class PagerItemContent(
    private val pageContent: @Composable PagerScope.(Int) -> Unit,
    private val pager: PagerScope,
    private val index: Int,
) {
    @Composable
    fun drawContent() {
        pageContent(pager, index)
    }
}
