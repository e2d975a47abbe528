package designsystem.compose

import ru.veldabex.telvitro.R

/**
 * Icons of the search field.
 */
object IngredientsViewModel {
    val closeIcon = R.drawable.ic_close
}
