package faq.ui

/**
 * A question title paired with its list of text answers.
 */
internal data class FaqQuestionItem(
	val title: String,
	val contentItemList: List<TextAnswer>
)
