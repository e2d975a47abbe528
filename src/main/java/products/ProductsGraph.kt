package products

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.productsGraph() {
}
