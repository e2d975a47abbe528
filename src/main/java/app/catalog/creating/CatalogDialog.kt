/*
 * Renders a dialog for editing a catalog entry: an image thumbnail with a popup menu (gallery,
 * camera, delete), a name field, a description field and Cancel/OK buttons. CatalogDialog provides
 * its view model through a static composition local, so the private child composables read and
 * write the draft directly instead of taking it as a parameter. Text edits are written straight
 * into the view model's fields, and image choices go through activity-result launchers whose
 * results are handed back to the view model.
 */
package app.catalog.creating

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppButton
import app.designsystem.AppImage
import app.designsystem.AppTextField
import app.designsystem.components.AppSpacerFillRow
import app.resources.R

@Composable
fun CatalogDialog(
    viewModel: CatalogEditViewModel = hiltViewModel()
    ) {
    // Runs on every composition of CatalogDialog, before the back handler and content are set up.
    viewModel.Attach()

    // The system back press and the Cancel button both call onClose, so the two ways out of the
    // dialog take the same path.
    BackHandler(onBack = viewModel::onClose)

    CompositionLocalProvider(LocalProductDraftState provides viewModel) {
        CatalogDialogContent()
    }
}

/**
 * Reading this local outside the provider in CatalogDialog throws "not set". It is static because
 * the value is provided once per dialog, and a change would recompose the whole subtree anyway.
 */
private val LocalProductDraftState = staticCompositionLocalOf<CatalogEditContract> {
    error("not set")
}

@Composable
private fun CatalogDialogContent() {
    Surface(
        shape = AlertDialogDefaults.shape,
        color = AlertDialogDefaults.containerColor,
        tonalElevation = AlertDialogDefaults.TonalElevation,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val viewModel = LocalProductDraftState.current

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box {
                    // Menu visibility stays inside this Box, so recomposing the rest of the dialog
                    // does not close the menu.
                    var menuExpanded by remember { mutableStateOf(false) }

                    // Tapping the thumbnail only opens the menu. The menu itself is anchored to
                    // the same Box, which places it at the image.
                    Image(viewModel.imagePath, onClick = { menuExpanded = true })
                    ImagePopupMenu(menuExpanded, onDismiss = { menuExpanded = false })
                }

                Name()
            }

            Description()

            Buttons(onCancel = viewModel::onClose, onOk = viewModel::onSaveClicked)
        }
    }
}

@Composable
private fun Image(imagePath: String, onClick: () -> Unit) {
    AppImage(
        imagePath,
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .size(48.dp)
            .clickable(onClick = onClick),
        { Icon(Icons.Default.Add, contentDescription = null) },
    )
}

@Composable
private fun Name() {
    val viewModel = LocalProductDraftState.current

    AppTextField(
        value = viewModel.name.value,
        onValueChange = { viewModel.name.value = it },
        label = { Text(stringResource(R.string.name)) },
        modifier = Modifier.fillMaxWidth(),
        isError = viewModel.name.isError,
    )
}

@Composable
private fun Description() {
    val viewModel = LocalProductDraftState.current

    AppTextField(
        value = viewModel.description,
        onValueChange = { viewModel.description = it },
        label = { Text(stringResource(R.string.description)) },
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ImagePopupMenu(expanded: Boolean, onDismiss: () -> Unit) {
    val viewModel = LocalProductDraftState.current

    // Launchers must be registered during composition, not inside click handlers. PickVisualMedia
    // returns a Uri, or null if the user cancels, and that result is passed to onPhotoPicked.
    val pickFromGallery = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { viewModel.onPhotoPicked(it) }
    )
    // TakePicture writes to the Uri given at launch and returns only a Boolean telling whether the
    // picture was saved.
    val takePhoto = rememberLauncherForActivityResult (
        contract = ActivityResultContracts.TakePicture(),
        onResult = { viewModel.confirmPhoto(it) }
    )

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
    ) {
        @Composable
        fun MenuItem(textRes: Int, onClick: () -> Unit) {
            DropdownMenuItem(
                text = { Text(stringResource(textRes)) },
                onClick = onClick,
            )
        }

        MenuItem(R.string.gallery) {
            // The menu is dismissed before launching, so it is already closed when the user
            // returns from the picker.
            onDismiss()
            pickFromGallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        MenuItem(R.string.camera) {
            onDismiss()
            // A fresh target Uri is requested from the view model on each tap and handed to the
            // camera.
            takePhoto.launch(viewModel.createPhotoUri())
        }

        // The delete entry appears only when imagePath holds non-whitespace text.
        if (viewModel.imagePath.isNotBlank()) {
            MenuItem(R.string.delete_image) {
                onDismiss()
                viewModel.clearImagePath()
            }
        }
    }
}

@Composable
private fun Buttons(onCancel: () -> Unit, onOk: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This spacer takes up the free width, which pushes both buttons to the end of the row.
        AppSpacerFillRow()

        AppButton.Text(onClick = onCancel, android.R.string.cancel)
        AppButton.Text(onClick = onOk, android.R.string.ok)
    }
}
