/*
 * Registers the product editor, the ingredient picker and the catalog list as screens, and catalog
 * creation as a dialog. The routes that carry IngredientType or CatalogInfoModel arguments pass
 * typeMaps, so navigation can store those arguments and read them back.
 */
package products

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import app.catalog.creating.CatalogDialog
import app.route.CatalogCreateRoute
import app.route.CatalogListRoute
import app.route.IngredientsRoute
import app.route.ProductRoute
import catalog.IngredientsScreen
import catalog.list.CatalogListScreen
import product.detail.ProductDetailScreen
import ru.veldabex.telvitro.navigation.model.CatalogInfoNavType
import ru.veldabex.telvitro.navigation.model.IngredientType
import kotlin.reflect.typeOf

fun NavGraphBuilder.productsGraph() {
    composable<ProductRoute> { ProductDetailScreen() }
    // The enum is Parcelable, so its nav type is named here.
    composable<IngredientsRoute>(
        typeMap = mapOf(typeOf<IngredientType>() to NavType.EnumType(IngredientType::class.java))
    ) { IngredientsScreen() }
    // CatalogInfoNavType.typeMap covers both the nullable and the non-null CatalogInfoModel, so
    // either form of the route argument resolves.
    composable<CatalogListRoute>(typeMap = CatalogInfoNavType.typeMap) { CatalogListScreen() }
    dialog<CatalogCreateRoute>(typeMap = CatalogInfoNavType.typeMap) { CatalogDialog() }
}
