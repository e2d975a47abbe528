package faq.ui

/**
 * A question title paired with its answer's texts and images.
 */
data class FaqQuestionItem(
	val title: String,
	val contentItemList: List<FaqUtils>
)
