/*
 * Checks three things about CompositeTemplateProvider. A template found in the fallback is copied
 * into the cache, so it still resolves after the fallback is cleared. A name found in neither
 * throws IllegalStateException. Entries given to cacheAll appear in copyCacheTo's snapshot next to
 * the cached ones.
 */
package template.provider

import json.JsonTemplate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CompositeTemplateProviderTest {
    @Test
    fun cachesWhatTheFallbackFindsAndThrowsForAMissingTemplate() {
        val card = object : JsonTemplate {}
        val fallback = mutableMapOf<String, JsonTemplate>("card" to card)
        val provider = CompositeTemplateProvider(CacheTemplateProvider(), TemplateProvider.fromMap(fallback))

        assertSame(card, provider.get("card"))
        fallback.clear()
        assertSame(card, provider.resolve("card", JSONObject()))
        assertThrows(IllegalStateException::class.java) { provider.resolve("list", JSONObject()) }

        provider.cacheAll(mapOf("list" to object : JsonTemplate {}))
        val snapshot = mutableMapOf<String, JsonTemplate>()
        provider.copyCacheTo(snapshot)
        assertEquals(setOf("card", "list"), snapshot.keys)
    }
}
