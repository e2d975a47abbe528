/*
 * Reads and writes the component id under the key "componentId", both in a `SavedStateHandle` and
 * as a `Navigator` result flow.
 */
package app.route

import androidx.lifecycle.SavedStateHandle
import app.navigation.Navigator
import kotlinx.coroutines.flow.Flow

val Navigator.componentId: Flow<Long?> get() = resultFlow("componentId")

val SavedStateHandle.componentId: Long?
    get() = this["componentId"]

fun SavedStateHandle.setComponentId(componentId: Long) {
    this["componentId"] = componentId
}
