/*
 * Loads the FAQ from GetFaqListUseCase in onInitialized, reshapes each question into a
 * FaqQuestionItem, and exposes the result as Compose state through FaqState. Back clicks are
 * passed on to appNavigator.
 */
package faq.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dagger.hilt.android.lifecycle.HiltViewModel
import domain.GetFaqListUseCase
import javax.inject.Inject
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class FaqViewModel @Inject constructor(
    private val getFaqListUseCase: GetFaqListUseCase
): ComposeViewModel(), FaqState{

    override var faqList by mutableStateOf(listOf<FaqQuestionItem>())
        private set

    override fun onInitialized() {
        faqList = getFaqListUseCase().map { question ->
            FaqQuestionItem(
                title = question.question,
                // An answer may carry both a text and an image
                contentItemList = buildList {
                    // Each answer entry adds its text first, then its image. For example, entries
                    // [text A] and [text B with image p] give Text A, Text B, Image p. An entry
                    // with neither adds nothing.
                    for (item in question.answer) {
                        item.text?.let { add(TextAnswer(it)) }
                        item.image?.let { add(ImageAnswer(it)) }
                    }
                }
            )
        }
    }

    override fun onBackClick() {
        appNavigator.back()
    }
}
