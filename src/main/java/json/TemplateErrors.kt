/*
 * Builds the IllegalStateException for a missing template without throwing it; its message embeds
 * the whole JSON object's text.
 */
package json

import org.json.JSONObject

object TemplateErrors {
    /** The error for a [templateId] that no provider holds, naming the JSON that asked for it. */
    fun missingTemplate(json: JSONObject, templateId: String): Exception =
        IllegalStateException("Template '$templateId' is missing for $json")
}
