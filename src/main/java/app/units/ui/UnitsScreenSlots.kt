/*
 * Provides composable slots that render the units screen with fixed sample callbacks. Each
 * callback set is handed to the content through LocalViewModel, so that content reads these values
 * instead of a real source. The list slot builds twenty generated units, and the empty slot
 * supplies none.
 */
package app.units.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import ru.veldabex.telvitro.ui.EditableName

object UnitsScreenSlots {
    val screenContent: @Composable () -> Unit = { UnitsScreenContent() }
    val listPreviewContent: @Composable () -> Unit = { UnitsScreenContent() }
    val unitListSlot: @Composable ColumnScope.() -> Unit = {
        val unitList: List<UnitUiModel> = buildList {
            // Ids run from 0 to 19, and each name follows its id: id 3 is named "Unit 3".
            for (i in 0 until 20) { add(UnitUiModel(id = i.toLong(), name = "Unit $i")) }
        }
        val callbacks: UnitListCallbacks = object : UnitListCallbacks {
            override val units = unitList
            // Only the three properties are overridden, so every event stays a no-op.
            override val selected = false
            override var editableName: EditableName? = null
        }

        CompositionLocalProvider(LocalViewModel provides callbacks, content = listPreviewContent)
    }

    val unitsStateSlot: @Composable () -> Unit = { UnitEditDialog(state = EditableName()) }
    /**
     * Supplies an empty unit list, then shows the edit dialog with a new EditableName.
     */
    val emptyListSlot: @Composable ColumnScope.() -> Unit = {
        val callbacks: UnitListCallbacks = object : UnitListCallbacks {
            override val units = emptyList<UnitUiModel>()
            override val selected = false
            override var editableName: EditableName? = null
        }

        CompositionLocalProvider(LocalViewModel provides callbacks, content = unitsStateSlot)
    }
}
