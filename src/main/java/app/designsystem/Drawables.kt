package app.designsystem

import ru.veldabex.telvitro.R

/** The app's icons, under the names the screens use. */
object Drawables {
    /** Opens the drawer. */
    val back = R.drawable.ic_menu
    val close = R.drawable.ic_close
    val copy = R.drawable.ic_copy
    val edit = R.drawable.ic_edit
    val move = R.drawable.ic_move
    val delete = R.drawable.ic_delete
    val add = R.drawable.ic_add
    val addCatalog = R.drawable.ic_add_catalog
    val catalogIcon = R.drawable.ic_catalog
    val catalog = R.drawable.ic_catalog
    val basket = R.drawable.ic_basket
    /** The products tab. */
    val primary = R.drawable.ic_products
    /** The components tab. */
    val secondary = R.drawable.ic_components
    val topBar = R.drawable.ic_menu
    val topBarAction = R.drawable.ic_edit
}
