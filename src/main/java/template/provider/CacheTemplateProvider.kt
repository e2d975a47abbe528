/*
 * Keeps templates in an in-memory map keyed by template id. get only reads the map, and store adds
 * or replaces entries. resolve throws through TemplateResolver when the id is absent.
 */
package template.provider

import json.JsonTemplate
import org.json.JSONObject
import util.MapFactory

class CacheTemplateProvider : TemplateProvider {
    private val templates = MapFactory.createMap<String, JsonTemplate>()

    override fun get(templateId: String): JsonTemplate? {
        return templates[templateId]
    }

    override fun resolve(templateId: String, json: JSONObject): JsonTemplate {
        return TemplateResolver.require(this, templateId, json)
    }

    fun store(templateId: String, jsonTemplate: JsonTemplate) {
        templates[templateId] = jsonTemplate
    }

    /**
     * Puts every cached entry into target, overwriting any ids that target already holds.
     */
    fun copyTo(target: MutableMap<String, JsonTemplate>) {
        target.putAll(templates)
    }
}
