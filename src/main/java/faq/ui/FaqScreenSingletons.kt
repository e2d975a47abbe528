/*
 * Holds the FAQ screen's composable lambdas as single shared instances. screenContent and
 * previewScreenContent both render FaqScreenContent. previewContent wraps previewScreenContent in
 * a CompositionLocalProvider, so the screen reads a fixed FaqState instead of the real view model.
 */
package faq.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

internal object FaqScreenSingletons {
  val screenContent: @Composable () -> Unit = {
    FaqScreenContent()
  }

  val previewScreenContent: @Composable () -> Unit = {
    FaqScreenContent()
  }

  /**
   * Supplies a fixed view model through FaqViewModelLocal, so previewScreenContent reads these
   * items rather than any outer value.
   */
  val previewContent: @Composable ColumnScope.() -> Unit = {
    CompositionLocalProvider(
        FaqViewModelLocal provides
        object : FaqState {
          // Three sample questions, each with one TextAnswer; because List is covariant, a
          // List<TextAnswer> is accepted where List<FaqUtils> is expected.
          override val faqList: List<FaqQuestionItem> = listOf<FaqQuestionItem>(
              FaqQuestionItem( title = "title 1", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 1" )), ),
              FaqQuestionItem( title = "title 2", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 2" )), ),
              FaqQuestionItem( title = "title 3", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 3" )), ),
            )
        },
        content = previewScreenContent,
    )
  }

}
