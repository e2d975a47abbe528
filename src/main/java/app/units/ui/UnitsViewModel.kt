/*
 * Holds the shown units as a Compose state list and reloads it from the repository on the IO
 * dispatcher after every create, rename and delete. The name dialog shows while editableName is
 * non-null, and editedUnit tells its confirm whether to add a unit or rename one. Selection lives
 * on each UnitUiModel.
 */
package app.units.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.data.UnitRepository
import app.telvitro.model.UnitModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.veldabex.telvitro.ui.ComposeViewModel
import ru.veldabex.telvitro.ui.EditableName

/**
 * The units screen: the units in their saved order. A tap opens a unit's name in the dialog, or, while
 * units are selected, selects or deselects it; a long press selects or deselects. The order a drag
 * gives is saved when the drag ends.
 */
@HiltViewModel
class UnitsViewModel @Inject constructor(
    private val unitRepository: UnitRepository,
) : ComposeViewModel(), UnitListCallbacks {
    override val units = mutableStateListOf<UnitUiModel>()

    override val selected: Boolean get() = units.any { it.selection.value }

    override var editableName by mutableStateOf<EditableName?>(null)

    /** The unit the dialog renames; null while it creates one. */
    private var editedUnit: UnitUiModel? = null

    override fun onInitialized() = load()

    private fun load() {
        // Launched in viewModelScope, so a load still running is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            val loaded = withContext(Dispatchers.IO) { unitRepository.getUnits() }
            // A unit shown before, with the same id and name, keeps its object: its row, equal to
            // the new one, is not recomposed, so its clicks still reach the object shown before.
            val shown = units.associateBy { it }
            units.clear()
            // A reused object keeps its selection flag, so the selection survives a reload for
            // units whose id and name are unchanged.
            units.addAll(loaded.map { UnitUiModel(it.id, it.name).let { unit -> shown[unit] ?: unit } })
        }
    }

    override fun onItemSelected(item: UnitUiModel) {
        if (selected) {
            onItemDeselected(item)
        } else {
            // Recorded before the dialog opens, so onEditConfirm renames this unit.
            editedUnit = item
            editableName = EditableName(item.name)
        }
    }

    override fun onItemDeselected(item: UnitUiModel) {
        item.selection.value = !item.selection.value
    }

    override fun onMove(from: Int, to: Int) {
        // The to index counts after the removal: in [A, B, C], moving from 0 to 2 gives [B, C, A].
        units.add(to, units.removeAt(from))
    }

    override fun onDragEnd() {
        // Positions are the list indexes after the drag, so every unit is rewritten, not just the
        // moved one.
        val order = units.mapIndexed { index, unit -> UnitModel(unit.id, unit.name, index) }
        viewModelScope.launch(Dispatchers.IO) { unitRepository.saveOrder(order) }
    }

    override fun onCreateClick() {
        editedUnit = null
        editableName = EditableName()
    }

    override fun onEditConfirm() {
        val field = editableName ?: return
        val name = field.value
        // A blank name keeps the dialog open with its error flag set, and nothing is saved.
        if (name.isBlank()) {
            field.isError = true
            return
        }
        // Copied before the coroutine starts, so a dialog opened in the meantime cannot change
        // which unit this confirm renames.
        val unit = editedUnit
        editableName = null
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                if (unit == null) {
                    unitRepository.addUnit(name)
                } else {
                    unitRepository.renameUnit(UnitModel(unit.id, name, units.indexOf(unit)))
                }
            }
            load()
        }
    }

    override fun onDeleteClick() {
        // The ids are taken before launching, so the delete uses the selection as it was at the
        // tap.
        val ids = units.filter { it.selection.value }.map { it.id }
        viewModelScope.launch {
            withContext(Dispatchers.IO) { unitRepository.deleteUnits(ids) }
            load()
        }
    }

    override fun onBackClick() {
        appNavigator.navigateBack()
    }
}
