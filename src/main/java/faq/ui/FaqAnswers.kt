package faq.ui

/** A paragraph of an answer. */
data class TextAnswer(val text: String) : FaqUtils()

/** An image of an answer: the name of a drawable resource. */
data class ImageAnswer(val image: String) : FaqUtils()
