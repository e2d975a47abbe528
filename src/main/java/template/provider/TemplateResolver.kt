/*
 * Turns a null lookup into a thrown TemplateErrors.missingTemplate built from the json and id.
 */
package template.provider

import json.JsonTemplate
import json.TemplateErrors
import org.json.JSONObject

object TemplateResolver {
    fun require(provider: TemplateProvider, templateId: String, json: JSONObject): JsonTemplate {
        return provider.get(templateId) ?: throw TemplateErrors.missingTemplate(json, templateId)
    }
}
