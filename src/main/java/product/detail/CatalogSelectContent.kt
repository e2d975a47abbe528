/*
 * Renders, as a lazy list item, the catalog button that shows the state's catalogName and forwards
 * clicks to onCatalogClick through CatalogSelectClickRef.
 */
package product.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.designsystem.CatalogSelectedButton

class CatalogSelectContent(private val receiver: ProductDetailState) {
    @Composable
    fun LazyItemScope.renderCatalogSelect() {
        CatalogSelectedButton(
            value = receiver.catalogName,
            onClick = CatalogSelectClickRef(receiver),
        )
    }
}
