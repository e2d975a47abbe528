/*
 * Reads the bundled faq raw resource in full on every call and parses it with org.json into
 * question models, keeping the file's order.
 */
package domain

import app.device.DeviceContext
import javax.inject.Inject
import org.json.JSONObject
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.faq.data.model.FaqAnswerModel
import ru.veldabex.telvitro.faq.data.model.FaqModel
import ru.veldabex.telvitro.faq.data.model.FaqQuestionModel

/**
 * The FAQ that ships with the app (res/raw/faq.json), in the app's language.
 */
class GetFaqListUseCase @Inject constructor(private val deviceContext: DeviceContext) {
    operator fun invoke(): List<FaqQuestionModel> {
        val json = deviceContext.getResources2().openRawResource(R.raw.faq).bufferedReader().use { it.readText() }
        return parse(json).questions
    }

    private fun parse(json: String): FaqModel {
        // Expects {"questions":[{"question":…, "answer":[{"text" or "image":…}]}]}; if a
        // questions, question or answer key is missing, getJSONArray or getString throws
        // JSONException.
        val questions = JSONObject(json).getJSONArray("questions")
        return FaqModel(
            List(questions.length()) { index ->
                val question = questions.getJSONObject(index)
                val answer = question.getJSONArray("answer")
                FaqQuestionModel(
                    question = question.getString("question"),
                    answer = List(answer.length()) { part ->
                        val item = answer.getJSONObject(part)
                        FaqAnswerModel(
                            text = item.optString("text").takeIf { item.has("text") },
                            image = item.optString("image").takeIf { item.has("image") },
                        )
                    },
                )
            },
        )
    }
}
