/*
 * Wraps a catalog, component or product as one sealed type, so a when over it is exhaustive.
 */
package app.telvitro.model

sealed interface ModelVariant {
    @JvmInline
    value class Catalog(val catalog: CatalogModel) : ModelVariant

    @JvmInline
    value class Component(val component: ComponentModel) : ModelVariant

    @JvmInline
    value class Product(val product: ProductModel) : ModelVariant
}
