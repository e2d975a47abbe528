/*
 * Renders, as a lazy list item, a full-width description field of at least three lines, bound to
 * the state's description.
 */
package product.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.designsystem.appTextFieldWithHint
import designsystem.compose.Strings

class DescriptionFieldContent(private val receiver: ProductDetailState) {
    @Composable
    fun LazyItemScope.renderDescriptionField() {
        appTextFieldWithHint(
            value = receiver.description,
            onValueChange = { value -> receiver.description = value },
            hint = stringResource(Strings.description),
            modifier = Modifier.fillMaxWidth(),
            minLines = 3,
        )
    }
}
