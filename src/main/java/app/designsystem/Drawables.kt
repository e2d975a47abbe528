/*
 * Resource ids from the app's R class, read once when the object first loads. Screens name icons
 * through these fields, so changing one here changes it everywhere it is used.
 */
package app.designsystem

import ru.veldabex.telvitro.R

/** The app's icons, under the names the screens use. */
object Drawables {
    /** Opens the drawer. */
    val menu = R.drawable.ic_menu
    val close = R.drawable.ic_close
    val copy = R.drawable.ic_copy
    val edit = R.drawable.ic_edit
    val move = R.drawable.ic_move
    val delete = R.drawable.ic_delete
    val add = R.drawable.ic_add
    val addCatalog = R.drawable.ic_add_catalog
    val catalog = R.drawable.ic_catalog
    val basket = R.drawable.ic_basket
    /** The products tab. */
    val products = R.drawable.ic_products
    /** The components tab. */
    val components = R.drawable.ic_components
}
