/*
 * The contract of the FAQ screen; onBackClick does nothing unless an implementation overrides it.
 */
package faq.ui

/**
 * What the FAQ screen shows and what its back arrow does.
 */
interface FaqState {
    val faqList: List<FaqQuestionItem>

    fun onBackClick() {}
}
