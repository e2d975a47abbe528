/*
 * Reads the FAQ that ships with the app through GetFaqListUseCase and checks its shape, then
 * checks that FaqViewModel turns each answer part into a TextAnswer or an ImageAnswer in the same
 * order.
 */
package domain

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceContext
import faq.ui.FaqViewModel
import faq.ui.ImageAnswer
import faq.ui.TextAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetFaqListUseCaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val useCase = GetFaqListUseCase(DeviceContext(context))

    @Test
    fun theShippedFaqReadsIntoQuestionsWithTextAndImageAnswers() {
        val questions = useCase()
        assertEquals(4, questions.size)
        val first = questions.first()
        // The first answer starts with a text-only part, then a part with no text, which the view
        // model test shows is the faq_product_price image.
        assertTrue(first.answer[0].text!!.isNotBlank())
        assertNull(first.answer[0].image)
        assertNull(first.answer[1].text)
        // Every image an answer names is a drawable that ships with the app.
        questions.flatMap { it.answer }.mapNotNull { it.image }.forEach {
            assertNotEquals(it, 0, context.resources.getIdentifier(it, "drawable", context.packageName))
        }
    }

    @Test
    fun theScreenGetsEachAnswersTextThenItsImage() {
        val viewModel = FaqViewModel(useCase)
        // faqList is read straight after, so the list is filled by the time onInitialized returns.
        viewModel.onInitialized()
        val first = viewModel.faqList.first().contentItemList
        assertTrue(first[0] is TextAnswer)
        assertEquals(ImageAnswer("faq_product_price"), first[1])
    }
}
