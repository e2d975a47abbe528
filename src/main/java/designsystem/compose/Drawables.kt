package designsystem.compose

import ru.veldabex.telvitro.R

/**
 * Drawable resources of the About screen.
 */
object Drawables {
    val logo = R.drawable.logo
}
