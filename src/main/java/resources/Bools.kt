/*
 * Resource IDs of booleans, read through Resources.getBoolean.
 */
package resources

import ru.veldabex.telvitro.R

/** Boolean resources the code reads by name. */
object Bools {
    val isTablet = R.bool.is_tablet
}
