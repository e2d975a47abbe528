/*
 * Defines the state and events a units list screen works with. Every event method has an empty
 * default, so an implementer only supplies units, selected and editableName.
 */
package app.units.ui

import ru.veldabex.telvitro.ui.EditableName

interface UnitListCallbacks {
        val units: List<UnitUiModel>
        val selected: Boolean
        var editableName: EditableName?
        fun onBind() {}
        fun onAttach() {}
        fun onDetach() {}
        fun onItemSelected(item: UnitUiModel) {}
        fun onItemDeselected(item: UnitUiModel) {}
        fun onMove(from: Int, to: Int): Unit = Unit
        fun onDragEnd() {}
        fun onEditConfirm() {}
        fun onBackClick() {}
        fun onDeleteClick() {}
        fun onCreateClick() {}
    }
