package arguments

import androidx.lifecycle.SavedStateHandle

/** Whether the editor's route opens a copy of the element (ProductRoute and ComponentRoute). */
fun SavedStateHandle.isCopy(): Boolean = this["isCopy"] ?: false
