/*
 * Top-level FAQ payload wrapping the list of questions.
 */
package ru.veldabex.telvitro.faq.data.model

import androidx.annotation.Keep

@Keep
data class FaqModel(val questions: List<FaqQuestionModel>)
