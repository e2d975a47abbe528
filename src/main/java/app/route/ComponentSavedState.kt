package app.route

import androidx.lifecycle.SavedStateHandle
import app.navigation.Navigator
import e8.g_2

val Navigator.componentId: g_2<Long?> get() = resultFlow("componentId")

val SavedStateHandle.componentId: Long?
    get() = this["componentId"]

/**
 * Overwrites the route argument under the same key that componentId reads.
 */
fun SavedStateHandle.setComponentId(componentId: Long) {
    this["componentId"] = componentId
}
