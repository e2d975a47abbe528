/*
 * One FAQ question paired with its ordered list of answer pieces.
 */
package ru.veldabex.telvitro.faq.data.model

import androidx.annotation.Keep

@Keep
data class FaqQuestionModel(val question: String, val answer: List<FaqAnswerModel>)
