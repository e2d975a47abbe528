/*
 * Drawable IDs for the PDF and delete actions of the editor's top bar.
 */
package designsystem.compose

import ru.veldabex.telvitro.R

/** Icons of the product editor's top bar actions. */
object AppIcons {
    val Pdf = R.drawable.ic_pdf
    val Delete = R.drawable.ic_delete
}
