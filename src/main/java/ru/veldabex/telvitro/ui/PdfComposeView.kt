/*
 * Lets a Compose view get its content after construction. Content reads the lambda from a state,
 * so storing a new one recomposes, and setContent then creates the composition at once.
 */
package ru.veldabex.telvitro.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView

/**
 * A compose view that is drawn into a PDF without being shown: its parent composition context must
 * be set first, and setContent composes at once so the view can be measured and drawn right away.
 */
open class PdfComposeView(context: Context) : AbstractComposeView(context) {
    private val content = mutableStateOf<(@Composable () -> Unit)?>(null)

    @Composable
    override fun Content() {
        // Draws nothing until setContent has stored a lambda.
        content.value?.invoke()
    }

    fun setContent(content: @Composable () -> Unit) {
        this.content.value = content
        createComposition()
    }
}
