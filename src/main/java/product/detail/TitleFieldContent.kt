package product.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.res.stringResource
import app.designsystem.appTextFieldWithHint
import designsystem.compose.Strings

class TitleFieldContent(private val receiver: ProductDetailState) {
    @Composable
    fun LazyItemScope.renderTitleField() {
        // Controlled field: it always shows receiver.title.value and each edit goes back through
        // title.value, so the text only changes if the field stores it.
        appTextFieldWithHint(
            value = receiver.title.value,
            onValueChange = { value -> receiver.title.value = value },
            hint = stringResource(Strings.title),
            modifier = Modifier.fillMaxWidth(),
            isError = receiver.title.isError,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
            singleLine = true,
        )
    }
}
