package faq.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

internal object FaqScreenSingletons {
  val screenContent: @Composable () -> Unit = {
    showFaqScreenContent()
  }

  val previewScreenContent: @Composable () -> Unit = {
    showFaqScreenContent()
  }

  /**
   * Supplies a fixed view model through faqViewModelLocal, so previewScreenContent reads these
   * items rather than any outer value.
   */
  val previewContent: @Composable ColumnScope.() -> Unit = {
    CompositionLocalProvider(
        faqViewModelLocal provides
        object : FaqScreenViewModel {
          // Sample data: three questions, each with exactly one text answer.
          override val items: List<FaqQuestionItem> = listOf<FaqQuestionItem>(
              FaqQuestionItem( title = "title 1", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 1" )), ),
              FaqQuestionItem( title = "title 2", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 2" )), ),
              FaqQuestionItem( title = "title 3", contentItemList = listOf<TextAnswer>(TextAnswer( text = "text 3" )), ),
            )
        },
        content = previewScreenContent,
    )
  }

}
