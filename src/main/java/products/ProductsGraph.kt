package products

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import app.route.IngredientsRoute
import app.route.ProductRoute
import catalog.IngredientsScreen
import product.detail.ProductDetailScreen
import ru.veldabex.telvitro.navigation.model.IngredientType
import kotlin.reflect.typeOf

fun NavGraphBuilder.productsGraph() {
    composable<ProductRoute> { ProductDetailScreen() }
    // The enum is Parcelable, so its nav type is named here.
    composable<IngredientsRoute>(
        typeMap = mapOf(typeOf<IngredientType>() to NavType.EnumType(IngredientType::class.java))
    ) { IngredientsScreen() }
}
