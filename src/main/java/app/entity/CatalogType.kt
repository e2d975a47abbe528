/*
 * Kind of catalog entry, marked serializable for kotlinx.serialization.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
enum class CatalogType {
    PRODUCT,
    COMPONENT
}
