/*
 * A serializable route that holds either a catalog id or a component id, never both. `isCopy` can
 * be true only through the component id constructor.
 */
package app.route

import kotlinx.serialization.Serializable

@Serializable
data class ComponentRoute private constructor(
    val componentId: Long?,
    val catalogId: Long?,
    val isCopy: Boolean
) {

    constructor(catalogId: Long) : this(
        catalogId = catalogId,
        componentId = null,
        isCopy = false
    )

    constructor(componentId: Long, copy: Boolean = false) : this(
        catalogId = null,
        componentId = componentId,
        isCopy = copy
    )

    companion object

}
