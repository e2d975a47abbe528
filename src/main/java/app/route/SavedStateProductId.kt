/*
 * Reads the productId argument from saved state, giving null when it is absent.
 */
package app.route

import androidx.lifecycle.SavedStateHandle

public val SavedStateHandle.productId: Long?
    get() = get("productId")
