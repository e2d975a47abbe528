/*
 * One answer piece holding optional text and an optional image string.
 */
package ru.veldabex.telvitro.faq.data.model

import androidx.annotation.Keep

@Keep
data class FaqAnswerModel(val text: String?, val image: String?)
