package catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import catalogs.GetCatalogListUseCase
import catalogs.GetCatalogUseCase
import components.GetComponentListUseCase
import components.SearchInComponentsUseCase
import format.NumberFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import catalog.Catalog
import model.Component
import model.NestedProduct
import model.Product
import model.SearchResult
import productdetails.GetProductUseCase
import products.GetProductListUseCase
import products.SearchInProductsUseCase
import routes.CatalogRoute
import routes.getHiddenIngredientIds
import routes.getIngredientType
import routes.getProductId
import routes.ingredientIdResults
import routes.setIngredientResult
import ru.veldabex.telvitro.navigation.model.IngredientType
import ru.veldabex.telvitro.ui.BaseViewModel
import app.entity.CatalogType

class IngredientsViewModel(
    savedStateHandle: SavedStateHandle,
    private val getCatalogListUseCase: GetCatalogListUseCase,
    private val getCatalogUseCase: GetCatalogUseCase,
    private val getProductListUseCase: GetProductListUseCase,
    private val getComponentListUseCase: GetComponentListUseCase,
    private val searchInProductsUseCase: SearchInProductsUseCase,
    private val searchInComponentsUseCase: SearchInComponentsUseCase,
    private val getProductUseCase: GetProductUseCase,
) : BaseViewModel(), IngredientsState {

    private val loading = mutableStateOf(false)
    private val searchTextState = mutableStateOf("")
    private val itemsState = mutableStateOf(emptyList<IngredientsListItem>())
    private val componentModeState = mutableStateOf(false)
    private val searchVisible = mutableStateOf(false)

    private val hiddenIds =
        savedStateHandle.getHiddenIngredientIds()
    private val ingredientType =
        savedStateHandle.getIngredientType()
    private val productId =
        savedStateHandle.getProductId() ?: 0L

    private var selectedCatalog: Catalog? = null
    private var itemId = 0L
    private lateinit var focusManager: FocusManager

    private fun getSelectedCatalogId(): Long = selectedCatalog?.id ?: 0L

    private fun setLoading(value: Boolean) {
        loading.value = value
    }

    private fun setItems(items: List<IngredientsListItem>) {
        itemsState.value = items
    }

    private fun setSearchText(value: String) {
        searchTextState.value = value
    }

    override fun isLoading(): Boolean =
        loading.value

    override val searchText: String
        get() = searchTextState.value

    override val items: List<IngredientsListItem>
        get() = itemsState.value

    override val isComponentMode: Boolean
        get() = componentModeState.value

    override val isSearchVisible: Boolean
        get() = searchVisible.value

    override fun setSearchVisible(value: Boolean) {
        searchVisible.value = value
    }

    override fun selectCatalog(catalog: IngredientsListItem.Catalog) {
        // focusManager is set in Attach, so this must not be called before the screen is attached.
        focusManager.clearFocus()
        setSearchText("")
        setLoading(true)
        viewModelScope.launch(Dispatchers.IO) {
            // The entry of the current catalog leads back to its parent
            val id = if (catalog.isCurrent) catalog.parentId else catalog.id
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
        navigator.navigate(CatalogRoute(getSelectedCatalogId()))
    }

    private suspend fun fetchIngredients() {
        // The list order is fixed: the current catalog entry first, then child catalogs, then
        // ingredients. Catalogs and ingredients load concurrently, and awaiting them in this order
        // keeps that layout.
        withContext(Dispatchers.IO) {
            val list = ArrayList<IngredientsListItem>()
            selectedCatalog?.let {
                list.add(toCatalogItem(it, true))
            }
            val catalogs = async {
                // Catalogs are listed only for the kind of ingredient being picked.
                val type = if (ingredientType == IngredientType.PRODUCT) CatalogType.PRODUCT else CatalogType.COMPONENT
                toCatalogItems(getCatalogListUseCase(getSelectedCatalogId(), type))
            }
            val ingredients = async {
                if (ingredientType == IngredientType.PRODUCT) {
                    getProductListUseCase(getSelectedCatalogId())
                        .map { toIngredientItem(it, isProductAvailable(it)) }
                } else {
                    getComponentListUseCase(getSelectedCatalogId())
                        .map { toIngredientItem(it, isComponentAvailable(it)) }
                }
            }
            list.addAll(catalogs.await())
            list.addAll(ingredients.await())
            setItems(list)
        }
        // Loading is cleared only after the new list has been set.
        setLoading(false)
    }

    private fun toCatalogItem(catalog: Catalog, isCurrent: Boolean = false): IngredientsListItem.Catalog =
        IngredientsListItem.Catalog(catalog.id, catalog.name, catalog.details, isCurrent, catalog.parentId)

    private fun toCatalogItems(catalogs: List<Catalog>): List<IngredientsListItem.Catalog> =
        catalogs.map { toCatalogItem(it) }

    private fun toIngredientItem(component: Component, isAvailable: Boolean): IngredientsListItem.Ingredient =
        IngredientsListItem.Ingredient(
            component.id,
            component.name,
            component.amount.toString() + " " + component.unit,
            NumberFormatter.format(component.price),
            component.note,
            isAvailable,
            component.image
        )

    private fun toIngredientItem(product: Product, isAvailable: Boolean): IngredientsListItem.Ingredient =
        IngredientsListItem.Ingredient(
            product.id,
            product.name,
            product.amount.toString() + " " + product.unit,
            NumberFormatter.format(product.price),
            product.note,
            isAvailable,
            product.image
        )

    private fun isComponentAvailable(component: Component): Boolean =
        component.id !in hiddenIds

    /**
     * A product cannot be picked if it is the product being edited, is hidden, or already contains
     * the edited product at any depth, since adding it would make the edited product include
     * itself. When no product id is given, productId is 0 and only ids equal to 0 are excluded by
     * the first check.
     */
    private fun isProductAvailable(product: Product): Boolean =
        productId != product.id && product.id !in hiddenIds && !containsId(product, productId)

    // Whether the product includes the given product directly or through its nested products
    private fun containsId(product: Product, id: Long): Boolean {
        val children = product.ingredients.filterIsInstance<NestedProduct>()
        if (children.any { it.id == id }) {
            return true
        }
        // Each nested product is loaded with getProductUseCase, so callers must be off the main
        // thread. Both callers run this on Dispatchers.IO.
        return children.asSequence()
            .map { getProductUseCase(it.id) }
            .any { containsId(it, id) }
    }

    @Composable
    override fun Attach() {
        super.Attach()
        focusManager = LocalFocusManager.current
    }

    override fun confirmQuantity(quantity: String) {
        setSearchVisible(false)
        val value = NumberFormatter.parse(quantity)
        navigator.goBackWithResult {
            // itemId is the id last passed to selectItem. If no item was selected, it is still 0.
            setIngredientResult(itemId, value, ingredientType)
        }
    }

    override fun selectItem(id: Long) {
        itemId = id
        setSearchVisible(true)
    }

    override fun search(text: String) {
        setSearchText(text)
        // Blank text does not clear or refetch the list, so the previous items stay shown.
        if (searchText.isBlank()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Any type other than PRODUCT searches components.
            val results = if (ingredientType != IngredientType.PRODUCT) {
                searchInComponentsUseCase.search(text)
            } else {
                searchInProductsUseCase.search(text)
            }
            setItems(
                results.map { result ->
                    when (result) {
                        is SearchResult.CatalogResult -> toCatalogItem(result.catalog)
                        is SearchResult.ProductResult ->
                            toIngredientItem(result.product, isProductAvailable(result.product))
                        is SearchResult.ComponentResult ->
                            toIngredientItem(result.component, isComponentAvailable(result.component))
                    }
                }
            )
        }
    }

    override fun ensureInitialized() {
        super.ensureInitialized()
        // Component mode is fixed once from the navigation argument and never changes afterwards.
        setComponentMode(ingredientType == IngredientType.COMPONENT)
        setLoading(true)

        viewModelScope.launch {
            fetchIngredients()
        }
        // An id returned from another screen is treated like a tap on that item, which opens the
        // quantity input.
        navigator.ingredientIdResults()
            .onEach { selectItem(it) }
            .launchIn(viewModelScope)
    }
}
