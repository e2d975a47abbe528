/*
 * Drawable IDs for the logo and for the PDF, delete and image icons; pdf and delete match
 * AppIcons.
 */
package designsystem.compose

import ru.veldabex.telvitro.R

/**
 * Drawable resources of the About screen and the component editor.
 */
object Drawables {
    val logo = R.drawable.logo
    val pdf = R.drawable.ic_pdf
    val delete = R.drawable.ic_delete
    val image = R.drawable.ic_image
}
