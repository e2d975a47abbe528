/*
 * Exercises the catalog, component, product and unit repositories against a real Room database
 * under Robolectric, along with the updaters and loaders built on them. All repositories share one
 * manager, so rows written through one are read back through another, as when a component's new
 * price shows in a product's total. The helpers insert a row and then find its id by an exact-name
 * search, so each test gives its rows distinct names. Every test body runs inside io, off the main
 * thread.
 */
package app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.catalog.sync.CatalogSync
import app.component.ComponentCatalogLoader
import app.entity.CatalogType
import app.entity.IngredientEntity
import app.startup.CatalogTimestampUpdater
import app.startup.ComponentTimestampUpdater
import app.startup.ProductTimestampUpdater
import app.telvitro.model.CalculationModel
import app.telvitro.model.CatalogModel
import app.telvitro.model.ComponentModel
import app.telvitro.model.IngredientComponent
import app.telvitro.model.IngredientProduct
import app.telvitro.model.ModelVariant
import app.telvitro.model.ProductModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veldabex.telvitro.data.db.entity.IngredientType

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * Every repository below is built on this one DatabaseManager, so they all see the same
     * tables.
     */
    private val manager = DatabaseManager(ApplicationProvider.getApplicationContext<Context>())
    private val catalogs = CatalogRepository(manager)
    private val components = ComponentRepository(manager)
    private val products = ProductRepository(manager)
    private val units = UnitRepository(manager)

    /**
     * Blocks the test thread until the suspend block finishes on Dispatchers.IO. The tests are
     * written as "= io { ... }", so T is whatever the block's last expression returns. That must
     * be Unit, as the asserts are, because JUnit 4 only runs void test methods.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * insertCatalog gives back no id, so the new row is found again by search. The search matches
     * parts of names regardless of case ("ART" finds "Tarts"), hence the exact-name filter. single
     * throws if two catalogs of the type share the name.
     */
    private fun catalog(name: String, parentId: Long, type: CatalogType): Long {
        catalogs.insertCatalog(CatalogModel(name, parentId, type, "", "", 0))
        return catalogs.searchCatalogs(type, name).single { it.name == name }.id
    }

    /**
     * The tests below use the result of insertComponent as the new component's id.
     */
    private fun component(name: String, price: Double, catalogId: Long = 0, unit: String = "kg", image: String = "") =
        components.insertComponent(ComponentModel(name, 1.0, unit, price, "", image, catalogId, 0))

    /**
     * Saves a product with an amount of 2.0 and the given ingredients and calculations, then looks
     * its id up by exact name, as catalog does.
     */
    private fun product(
        name: String, catalogId: Long = 0, ingredients: List<app.telvitro.model.Ingredient> = emptyList(),
        calculations: List<CalculationModel> = emptyList(), unit: String = "pcs", image: String = "",
    ): Long {
        products.saveProduct(ProductModel(name, 2.0, unit, 0.0, 0.0, "", image, catalogId, ingredients, calculations, 0))
        return products.searchProducts(name).single { it.name == name }.id
    }

    @Test
    fun catalogsAreCreatedListedSearchedRenamedMovedAndDeletedWithEverythingUnderThem() = io {
        // The tree built here has Cakes at the root holding Tarts, which holds Pie. Bread sits at
        // the root, and the component catalog Flours holds Flour.
        val cakes = catalog("Cakes", 0, CatalogType.PRODUCT)
        val tarts = catalog("Tarts", cakes, CatalogType.PRODUCT)
        val flours = catalog("Flours", 0, CatalogType.COMPONENT)
        val pie = product("Pie", tarts)
        val kept = product("Bread")
        val flour = component("Flour", 50.0, flours)

        // Parent 0 lists only the root-level catalogs of the given type, so Tarts, one level down,
        // is not listed.
        assertEquals(listOf("Cakes"), catalogs.getCatalogsOfType(0, CatalogType.PRODUCT).map { it.name })
        assertEquals(listOf("Flours"), catalogs.getCatalogsOfType(0, CatalogType.COMPONENT).map { it.name })
        assertEquals(listOf("Tarts"), catalogs.searchCatalogs(CatalogType.PRODUCT, "ART").map { it.name })

        // saveCatalog updates the existing row, because the copy keeps the id read back by
        // getCatalog.
        catalogs.saveCatalog(catalogs.getCatalog(tarts).copy(name = "Pies", description = "baked"))
        assertEquals("Pies" to "baked", catalogs.getCatalog(tarts).let { it.name to it.description })

        // Tarts, now named Pies, moves to the root, so the root lists both catalogs; Bread moves
        // into Cakes.
        CatalogTimestampUpdater(catalogs).moveToCatalog(listOf(tarts), 0)
        ProductTimestampUpdater(products).moveToCatalog(listOf(kept), cakes)
        assertEquals(listOf("Cakes", "Pies"), catalogs.getCatalogsOfType(0, CatalogType.PRODUCT).map { it.name })
        assertEquals(listOf("Bread"), products.getProductsByGroup(cakes).map { it.name })
        // Tarts goes back under Cakes, so the deletion below also has to reach a nested catalog
        // and its product.
        CatalogTimestampUpdater(catalogs).moveToCatalog(listOf(tarts), cakes)

        // CatalogSync is called like a function with a catalog id and its type. After Cakes is
        // deleted, no product catalog and no product is left. Tarts and Pie went with it, and so
        // did Bread, which was moved into Cakes above.
        CatalogSync(catalogs, components, products)(cakes, CatalogType.PRODUCT)
        assertTrue(catalogs.getAllCatalogs().none { it.type == CatalogType.PRODUCT })
        assertTrue(products.getAllProducts().isEmpty())
        assertTrue(!catalogs.hasCatalog(tarts) && pie > 0)
        // The same call on a component catalog removes Flour, the only component.
        CatalogSync(catalogs, components, products)(flours, CatalogType.COMPONENT)
        assertTrue(components.getAllComponents().isEmpty() && flour > 0)
    }

    @Test
    fun productsAreSavedWithIngredientsAndCalculationsReadBackSearchedAndDeleted() = io {
        val flourId = component("Flour", 50.0)
        val flour = components.getComponent(flourId)
        // Dough is a product made of 2.0 of Flour. It is read back so that Pie can use it as an
        // ingredient.
        val dough = products.getProduct(product("Dough", ingredients = listOf(IngredientComponent(flour, 2.0))))
        val pieId = product(
            "Pie", ingredients = listOf(IngredientComponent(flour, 1.0), IngredientProduct(dough, 1.0)),
            calculations = listOf(CalculationModel(10.0), CalculationModel(20.0)),
        )

        val pie = products.getProduct(pieId)
        // Compared as a set, because the order in which ingredients come back is not asserted.
        assertEquals(setOf(IngredientType.COMPONENT to 1.0, IngredientType.PRODUCT to 1.0), pie.ingredients.map { it.type to it.quantity }.toSet())
        assertEquals(listOf(10.0, 20.0), pie.calculations.map { it.quantity })
        // The test expects 50 for each of Pie's two lines, the Flour one and the Dough one.
        assertEquals(50.0 + 50.0, pie.ingredients.sumOf { it.price }, 1e-9)
        assertEquals(listOf("Pie"), products.searchProducts("pi").map { it.name })

        // A copy keeps the rows, drops the product ingredient whose id equals the component's and one calculation.
        val kept = pie.calculations.first()
        // updateProduct gets only the component line, at quantity 3.0, and two calculations: the
        // first one edited to 15.0 and a new one of 30.0. The 20.0 calculation is left out.
        products.updateProduct(pie.copy(
            ingredients = pie.ingredients.filter { it.type == IngredientType.COMPONENT }.map { it.withQuantity(3.0) },
            calculations = listOf(kept.copy(quantity = 15.0), CalculationModel(30.0)),
        ))
        val updated = products.getProduct(pieId)
        assertEquals(listOf(IngredientType.COMPONENT to 3.0), updated.ingredients.map { it.type to it.quantity })
        // The edited calculation keeps its id, so it was updated in place rather than inserted
        // again. The 20.0 row is gone and the 30.0 row is added.
        assertEquals(listOf(kept.id to 15.0), updated.calculations.take(1).map { it.id to it.quantity })
        assertEquals(listOf(15.0, 30.0), updated.calculations.map { it.quantity })
        // A second insert of a stored key replaces that row, as the DAO's REPLACE strategy declares.
        manager.getIngredientDao().insertAndGetId(IngredientEntity(pieId, flourId, IngredientType.COMPONENT, 4.0))
        // Pie still has a single ingredient row, now at 4.0.
        assertEquals(listOf(4.0), products.getProduct(pieId).ingredients.map { it.quantity })

        products.deleteProduct(dough.id)
        products.deleteProduct(pieId)
        assertEquals(0, products.getProductCount())
    }

    @Test
    fun componentsAreSavedSearchedUpdatedAndDeleted() = io {
        val sugarId = component("Sugar", 30.0)
        component("Salt", 5.0)
        // Cake uses 2.0 of Sugar, so its total follows Sugar's price below.
        val cakeId = product("Cake", ingredients = listOf(IngredientComponent(components.getComponent(sugarId), 2.0)))

        assertEquals(2, components.getComponentCount())
        // The loader finds "Sugar" from "SUG" regardless of case, and does not return Salt. Each
        // variant is cast to Component, which holds here because no catalog exists.
        val found = ComponentCatalogLoader(components, catalogs).loadComponentsAndCatalogs("SUG")
        assertEquals(listOf("Sugar"), found.map { (it as ModelVariant.Component).component.name })

        components.saveComponent(components.getComponent(sugarId).copy(price = 40.0, description = "white"))
        assertEquals("white", components.getComponent(sugarId).description)
        // Cake's total follows Sugar's current price: 2.0 at the new 40.0 gives 80.0, not the 60.0
        // of the old price.
        assertEquals(80.0, products.getProduct(cakeId).totalPrice, 1e-9)
        // 9 is not the id of any catalog made here, yet the move still happens, as the next
        // assertion reads Sugar under owner 9.
        ComponentTimestampUpdater(components).moveToCatalog(listOf(sugarId), 9)
        assertEquals(listOf("Sugar"), components.getComponentsByOwner(9).map { it.name })

        components.deleteComponent(sugarId)
        assertEquals(listOf("Salt"), components.getAllComponents().map { it.name })
        // Deleting a component also removes it from the products that used it.
        assertTrue(products.getProduct(cakeId).ingredients.isEmpty())
    }

    @Test
    fun unitsAreAddedReorderedRenamedEverywhereAndDeleted() = io {
        val kg = units.addUnit("kg")
        val pcs = units.addUnit("pcs")
        units.addUnit("l")
        val pie = product("Pie", unit = "kg")
        val salt = component("Salt", 5.0, unit = "kg")

        // The units were added as kg, pcs, l. Saving the reversed list stores that order, and
        // getUnits returns it.
        units.saveOrder(units.getUnits().reversed())
        assertEquals(listOf("l", "pcs", "kg"), units.getUnits().map { it.name })

        // Renaming by id also rewrites the unit text stored in the products and components that
        // used the old name.
        units.renameUnit(units.getUnits().single { it.id == kg }.copy(name = "kilo"))
        assertEquals(listOf("l", "pcs", "kilo"), units.getUnits().map { it.name })
        assertEquals("kilo", products.getProduct(pie).unit)
        assertEquals("kilo", components.getComponent(salt).unit)

        // Deleting by id removes kg (now called kilo) and pcs, leaving only l.
        units.deleteUnits(listOf(kg, pcs))
        assertEquals(listOf("l"), units.getUnits().map { it.name })
        assertEquals(1, units.getUnitCount())
    }

    @Test
    fun storedImagePathsAreRewrittenToANewFolder() = io {
        // Pie and Salt have paths inside a folder, Plain has no image, and Box gets a bare file
        // name below.
        val pie = product("Pie", image = "/old/images/pie.jpg")
        val plain = product("Plain")
        val salt = component("Salt", 5.0, image = "/old/images/salt.png")
        val box = catalog("Box", 0, CatalogType.PRODUCT)
        catalogs.saveCatalog(catalogs.getCatalog(box).copy(image = "box.png"))

        // After these three calls, each stored path is expected to keep only its file name under
        // the new folder. For example, "/old/images/pie.jpg" becomes "/new/pie.jpg" and "box.png"
        // becomes "/new/box.png", while an empty path stays empty.
        manager.getProductDao().updateImagePaths("/new")
        manager.getComponentDao().deleteByName("/new")
        manager.getCatalogDao().fixImagePaths("/new")

        assertEquals("/new/pie.jpg", products.getProduct(pie).image)
        assertEquals("", products.getProduct(plain).image)
        assertEquals("/new/salt.png", components.getComponent(salt).image)
        assertEquals("/new/box.png", catalogs.getCatalog(box).image)
    }
}
