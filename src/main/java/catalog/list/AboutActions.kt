/*
 * The contract the catalog picker's screen relies on: it lists items, sends taps to selectCatalog
 * and leaves by moving, by creating a catalog or by closing.
 */
package catalog.list

import catalogui.CatalogItem

/**
 * What the catalog picker's screen shows and calls.
 */
interface AboutActions {
    val items: List<CatalogItem>

    fun selectCatalog(catalog: CatalogItem)

    /** Answers the screen below with the catalog shown (0 at the root) and goes back. */
    fun onMoveClick()

    /** Opens the catalog dialog for a new catalog in the level shown. */
    fun showCatalogDetails()

    /** Goes back without an answer. */
    fun onCloseClick()
}
