/*
 * Layers a CacheTemplateProvider over a fallback provider so that repeated lookups skip the
 * fallback. A lookup checks the cache, then the fallback, and writes fallback hits back into the
 * cache. resolve goes through this class's get, so it uses the same caching.
 */
package template.provider

import json.JsonTemplate
import org.json.JSONObject

open class CompositeTemplateProvider(
    private val cache: CacheTemplateProvider,
    private var fallback: TemplateProvider,
) : TemplateProvider {
    // Looks in the cache first; a template found in the fallback is cached.
    override fun get(templateId: String): JsonTemplate? {
        cache.get(templateId)?.let { return it }
        fallback.get(templateId)?.let {
            cache.store(templateId, it)
            return it
        }
        return null
    }

    override fun resolve(templateId: String, json: JSONObject): JsonTemplate {
        return TemplateResolver.require(this, templateId, json)
    }

    /**
     * Preloads parsed templates and replaces cached entries that have the same ids.
     */
    open fun cacheAll(parsed: Map<String, JsonTemplate>) {
        for ((id, template) in parsed) {
            cache.store(id, template)
        }
    }

    open fun copyCacheTo(target: MutableMap<String, JsonTemplate>) {
        cache.copyTo(target)
    }
}
