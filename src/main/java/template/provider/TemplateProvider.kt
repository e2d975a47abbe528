/*
 * Defines template lookup by id: get returns null for unknown ids, while resolve must return a
 * template or throw. Both companion factories pass resolve to TemplateResolver, so a missing
 * template fails the same way in each.
 */
package template.provider

import json.JsonTemplate
import org.json.JSONObject

interface TemplateProvider {
    fun get(templateId: String): JsonTemplate?
    fun resolve(templateId: String, json: JSONObject): JsonTemplate

    companion object {
        /**
         * This provider never finds anything, so its resolve always throws.
         */
        fun empty(): TemplateProvider =
            object : TemplateProvider {
                override fun get(templateId: String): JsonTemplate? = null
                override fun resolve(templateId: String, json: JSONObject): JsonTemplate =
                    TemplateResolver.require(this, templateId, json)
            }

        /**
         * Reads the given map on each lookup, so later changes to a mutable map stay visible.
         */
        fun fromMap(map: Map<String, JsonTemplate>): TemplateProvider =
            object : TemplateProvider {
                override fun get(templateId: String): JsonTemplate? = map[templateId]
                override fun resolve(templateId: String, json: JSONObject): JsonTemplate =
                    TemplateResolver.require(this, templateId, json)
            }
    }
}
