/*
 * The contract between the ingredient picker's screen and its state holder: the screen reads the
 * loading, search, mode and item properties and reports user actions through the methods.
 */
package catalog

/** What the ingredient picker shows and what it does. */
interface IngredientsState {
    val isLoading: Boolean
    val searchText: String
    val items: List<CatalogItem>
    val isComponentMode: Boolean
    val isSearchVisible: Boolean

    fun setSearchVisible(value: Boolean)

    fun selectCatalog(catalog: CatalogItem.Catalog)

    fun onBackClick()

    fun openSelectedCatalog()

    fun confirmQuantity(quantity: String)

    fun selectItem(id: Long)

    fun search(text: String)
}
