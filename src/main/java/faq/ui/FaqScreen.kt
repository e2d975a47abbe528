/*
 * Shows a scrollable list of question cards whose answers expand on tap. FaqScreen gets the state
 * holder, calls attachContent on it and publishes it through FaqViewModelLocal. FaqScreenContent
 * reads it back from there, so the content can be driven by any FaqState. Each card keeps its own
 * expanded flag and renders its answer components in list order, as text or as drawable images
 * looked up by name.
 */
package faq.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppIcon
import app.designsystem.AppImage
import app.designsystem.TitleTopBar
import ru.veldabex.telvitro.R

// Has no default: FaqScreen must provide the state holder
val FaqViewModelLocal = staticCompositionLocalOf<FaqState> { error("no ViewModel") }

@Composable
fun FaqScreen(
    viewModel: FaqViewModel = hiltViewModel(),
){
    // This runs as part of composition, so it is called again every time FaqScreen recomposes, and
    // it runs before the state holder is provided below.
    viewModel.attachContent()
    CompositionLocalProvider(FaqViewModelLocal provides viewModel){
        FaqScreenContent()
    }
}

@Composable
internal fun FaqScreenContent(){

    // Reading the local outside a provider reaches the error factory above and throws.
    val vm = FaqViewModelLocal.current

    Scaffold(
        topBar = {
            TitleTopBar(
                title = stringResource(R.string.faqTitle),
                onBackClick = vm::onBackClick
            )
        }
    ) {paddingValues ->
        LazyColumn(
            modifier = Modifier.padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ){
            // No key is passed, so each card is identified by its index in faqList.
            items(
                items = vm.faqList
            ){ item ->
                FaqItem(item = item)
            }
        }
    }
}

@Composable
private fun FaqItem(
    item: FaqQuestionItem
){
    // animateContentSize animates the card's height when the answer column below appears or
    // disappears.
    Card(
        modifier = Modifier.animateContentSize()
    ){

        // Each card starts collapsed and keeps its own flag, so opening one question leaves the
        // others as they are.
        var isExpanded by remember { mutableStateOf(false) }

        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable{
                    isExpanded = !isExpanded
                }
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .heightIn(min = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ){
            Text(
                text = item.title,
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // Turns the arrow a quarter turn, from 0 to 90 degrees, on expand and animates it back
            // on collapse.
            val angle by animateFloatAsState(
                targetValue = if(isExpanded) 90f else 0f,
                label = "rotate"
            )

            AppIcon(
                iconRes = R.drawable.arrow,
                modifier = Modifier.size(24.dp).rotate(angle)
            )
        }

        if (isExpanded){
            Column(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ){
                // Components appear in the order the view model built them, so the text of an
                // answer entry comes before its image.
                for(component in item.contentItemList){
                    when(component){
                        is ImageAnswer -> {
                            val context = LocalContext.current
                            // Resolves the image name to a drawable id at runtime in the app's own
                            // package; getIdentifier yields 0 when no drawable has that name.
                            AppImage(
                                id = context.resources.getIdentifier(component.image, "drawable", context.packageName)
                            )
                        }
                        is TextAnswer -> {
                            Text(
                                text = component.text,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
