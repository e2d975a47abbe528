/*
 * Holds one component row's display data, with quantity and price already formatted as text.
 */
package app.componentlist

import ru.veldabex.telvitro.ui.ElementItem

internal data class ComponentUiModel(
    override val id: Long,
    override val name: String,
    override val description: String,
    val quantity: String,
    val price: String,
    val image: String
) : ElementItem()
