/*
 * Lists catalogs and ingredients (products or components, chosen by the saved ingredient type) so
 * one ingredient and a quantity can be picked, and exposes Compose state through the
 * IngredientsState getters. ensureInitialized starts the first fetch and forwards component ids
 * from the navigator to selectItem. selectCatalog resolves the chosen catalog or its parent on IO
 * and refetches, while search replaces the list with mapped results. selectItem stores the id and
 * confirmQuantity returns it to the previous screen. Attach must run before selectCatalog because
 * it sets the lateinit focus manager.
 */
package catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogLookup
import app.component.ComponentListLoader
import app.component.ComponentCatalogLoader
import app.util.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.telvitro.model.CatalogModel as Catalog
import app.telvitro.model.ComponentModel as Component
import app.telvitro.model.IngredientProduct as NestedProduct
import app.telvitro.model.ProductModel as Product
import app.telvitro.model.ModelVariant as SearchResult
import app.data.ProductRepository
import app.product.ProductListUseCase
import app.product.SearchInProductsUseCase
import app.route.ComponentRoute
import app.route.ingredientIdList
import app.route.ingredientType
import app.route.productId
import app.route.componentId
import app.route.setIngredientInfo
import ru.veldabex.telvitro.navigation.model.IngredientType
import ru.veldabex.telvitro.ui.ComposeViewModel
import app.entity.CatalogType

@HiltViewModel
class IngredientsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val getCatalogListUseCase: CatalogQuery,
    private val getCatalogUseCase: CatalogLookup,
    private val getProductListUseCase: ProductListUseCase,
    private val getComponentListUseCase: ComponentListLoader,
    private val searchInProductsUseCase: SearchInProductsUseCase,
    private val searchInComponentsUseCase: ComponentCatalogLoader,
    private val getProductUseCase: ProductRepository,
) : ComposeViewModel(), IngredientsState {

    /**
     * Set true when a fetch starts and cleared only at the end of fetchIngredients; search never
     * changes it.
     */
    private val loading = mutableStateOf(false)
    private val searchTextState = mutableStateOf("")
    private val itemsState = mutableStateOf(emptyList<CatalogItem>())
    private val componentModeState = mutableStateOf(false)
    private val searchVisible = mutableStateOf(false)

    /**
     * Ingredients whose id is in this list stay listed but are shown disabled.
     */
    private val hiddenIds =
        savedStateHandle.ingredientIdList
    private val ingredientType =
        savedStateHandle.ingredientType
    /**
     * The product being edited, or 0L when absent; isProductAvailable disables it and every
     * product that nests it.
     */
    private val productId =
        savedStateHandle.productId ?: 0L

    /**
     * Null means the root level, queried as catalog id 0 through getSelectedCatalogId.
     */
    private var selectedCatalog: Catalog? = null
    /**
     * Holds the id chosen in selectItem until confirmQuantity sends it back.
     */
    private var itemId = 0L
    /**
     * Set in Attach; selectCatalog calls clearFocus on it, so calling selectCatalog before Attach
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var focusManager: FocusManager

    private fun getSelectedCatalogId(): Long = selectedCatalog?.id ?: 0L

    private fun setLoading(value: Boolean) {
        loading.value = value
    }

    private fun setItems(items: List<CatalogItem>) {
        itemsState.value = items
    }

    private fun setSearchText(value: String) {
        searchTextState.value = value
    }

    override val isLoading: Boolean
        get() = loading.value

    override val searchText: String
        get() = searchTextState.value

    override val items: List<CatalogItem>
        get() = itemsState.value

    override val isComponentMode: Boolean
        get() = componentModeState.value

    override val isSearchVisible: Boolean
        get() = searchVisible.value

    override fun setSearchVisible(value: Boolean) {
        searchVisible.value = value
    }

    override fun selectCatalog(catalog: CatalogItem.Catalog) {
        focusManager.clearFocus()
        setSearchText("")
        setLoading(true)
        // Loading was set true above; fetchIngredients clears it when the list is replaced.
        viewModelScope.launch(Dispatchers.IO) {
            // The entry of the current catalog leads back to its parent
            val id = if (catalog.isParentCatalog) catalog.parentId else catalog.id
            // For example, tapping the current-catalog entry whose parentId is 0 makes
            // selectedCatalog null, returning to the root.
            selectedCatalog = if (id == 0L) {
                null
            } else {
                withContext(Dispatchers.IO) { getCatalogUseCase(id) }
            }
            fetchIngredients()
        }
    }

    override fun onBackClick() {
        navigator.back()
    }

    private fun setComponentMode(value: Boolean) {
        componentModeState.value = value
    }

    override fun openSelectedCatalog() {
        navigator.navigate(ComponentRoute(getSelectedCatalogId()))
    }

    /**
     * If either load throws, the exception leaves the block before setLoading(false) runs.
     */
    private suspend fun fetchIngredients() {
        withContext(Dispatchers.IO) {
            val list = ArrayList<CatalogItem>()
            // The current catalog comes first, flagged as parent, so tapping it moves one level
            // up.
            selectedCatalog?.let {
                list.add(toCatalogItem(it, true))
            }
            // Both loads run concurrently, and awaiting in this order keeps catalogs ahead of
            // ingredients whichever finishes first.
            val catalogs = async {
                val type = if (ingredientType == IngredientType.PRODUCT) CatalogType.PRODUCT else CatalogType.COMPONENT
                toCatalogItems(getCatalogListUseCase(getSelectedCatalogId(), type))
            }
            val ingredients = async {
                if (ingredientType == IngredientType.PRODUCT) {
                    getProductListUseCase.getProducts(getSelectedCatalogId())
                        .map { toIngredientItem(it, isProductAvailable(it)) }
                } else {
                    getComponentListUseCase.loadComponents(getSelectedCatalogId())
                        .map { toIngredientItem(it, isComponentAvailable(it)) }
                }
            }
            list.addAll(catalogs.await())
            list.addAll(ingredients.await())
            setItems(list)
        }
        setLoading(false)
    }

    /**
     * isCurrent becomes isParentCatalog, which selectCatalog reads to choose between id and
     * parentId.
     */
    private fun toCatalogItem(catalog: Catalog, isCurrent: Boolean = false): CatalogItem.Catalog =
        CatalogItem.Catalog(id = catalog.id, name = catalog.name, description = catalog.description, isParentCatalog = isCurrent, parentId = catalog.parentId, image = catalog.image)

    private fun toCatalogItems(catalogs: List<Catalog>): List<CatalogItem.Catalog> =
        catalogs.map { toCatalogItem(it) }

    /**
     * If format yields "1.5" and the unit is "kg", quantity reads "1.5 kg".
     */
    private fun toIngredientItem(component: Component, isAvailable: Boolean): CatalogItem.Ingredient =
        CatalogItem.Ingredient(
            id = component.id,
            name = component.name,
            quantity = PriceFormatter.format(component.quantity) + " " + component.unit,
            price = PriceFormatter.formatWithCurrency(component.price),
            description = component.description,
            enabled = isAvailable,
            image = component.image
        )

    /**
     * Products show totalPrice where components show price.
     */
    private fun toIngredientItem(product: Product, isAvailable: Boolean): CatalogItem.Ingredient =
        CatalogItem.Ingredient(
            id = product.id,
            name = product.name,
            quantity = PriceFormatter.format(product.quantity) + " " + product.unit,
            price = PriceFormatter.formatWithCurrency(product.totalPrice),
            description = product.description,
            enabled = isAvailable,
            image = product.image
        )

    private fun isComponentAvailable(component: Component): Boolean =
        component.id !in hiddenIds

    /**
     * A product is enabled only when it is not the edited product, not hidden, and does not nest
     * the edited product at any depth. For example, while editing product 5, product 7 whose
     * nested product 9 includes 5 is disabled.
     */
    private fun isProductAvailable(product: Product): Boolean =
        productId != product.id && product.id !in hiddenIds && !containsId(product, productId)

    // Whether the product includes the given product directly or through its nested products
    private fun containsId(product: Product, id: Long): Boolean {
        // Only nested products are followed; component ingredients cannot contain a product id.
        val children = product.ingredients.filterIsInstance<NestedProduct>()
        if (children.any { it.id == id }) {
            return true
        }
        // Each child is loaded through getProduct and searched depth first, and any stops at the
        // first match.
        return children.asSequence()
            .map { getProductUseCase.getProduct(it.id) }
            .any { containsId(it, id) }
    }

    @Composable
    override fun Attach() {
        super.Attach()
        // Captured from the composition so that coroutine-free calls such as selectCatalog can
        // clear focus.
        focusManager = LocalFocusManager.current
    }

    /**
     * Hides the input, parses the text and hands the stored item id, quantity and type back to the
     * previous screen.
     */
    override fun confirmQuantity(quantity: String) {
        setSearchVisible(false)
        val value = PriceFormatter.parse(quantity)
        navigator.goBackWithResult {
            // The qualifier selects the view model's field rather than any ingredientType
            // reachable through the lambda's receiver.
            setIngredientInfo(itemId, value, this@IngredientsViewModel.ingredientType)
        }
    }

    /**
     * Sets the visibility flag that confirmQuantity later resets.
     */
    override fun selectItem(id: Long) {
        itemId = id
        setSearchVisible(true)
    }

    override fun search(text: String) {
        setSearchText(text)
        // Blank text only updates the field and leaves the current items in place.
        if (searchText.isBlank()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Every type other than PRODUCT goes to the component search, which also returns
            // catalogs.
            val results = if (ingredientType != IngredientType.PRODUCT) {
                searchInComponentsUseCase.loadComponentsAndCatalogs(text)
            } else {
                searchInProductsUseCase.search(text)
            }
            setItems(
                results.map { result ->
                    when (result) {
                        is SearchResult.Catalog -> toCatalogItem(result.catalog)
                        is SearchResult.Product ->
                            toIngredientItem(result.product, isProductAvailable(result.product))
                        is SearchResult.Component ->
                            toIngredientItem(result.component, isComponentAvailable(result.component))
                    }
                }
            )
        }
    }

    override fun ensureInitialized() {
        super.ensureInitialized()
        // Component mode holds only for COMPONENT, while the catalog type in fetchIngredients
        // treats every non-product type as a component.
        setComponentMode(ingredientType == IngredientType.COMPONENT)
        setLoading(true)

        viewModelScope.launch {
            fetchIngredients()
        }
        // Each non-null component id sent through the navigator opens the quantity step as if that
        // item had been tapped.
        navigator.componentId.filterNotNull()
            .onEach { selectItem(it) }
            .launchIn(viewModelScope)
    }
}
