package app.subscriptions.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.sp
import app.R

/**
 * Screen, info, link-text and preview lambdas; previews supply fixed view-model values to
 * SubscriptionsContent.
 */
internal object SubscriptionsComposables {
    val screenContent: @Composable () -> Unit = {
        SubscriptionsContent()
    }

    val infoContent: @Composable () -> Unit = {
        Text(stringResource(R.string.subscription_info_title), fontWeight = FontWeight.Bold)
        for (line in stringArrayResource(R.array.subscription_info_lines)) {
            Text(line)
        }
    }

    val linkedTextContent: @Composable () -> Unit = {
        val context = LocalContext.current
        Text(
            remember {
                buildAnnotatedString {
                    append(context.getString(R.string.subscription_link_prefix))
                    // Separates the prefix from the link text that follows.
                    append(" ")
                    val url = context.getString(R.string.subscription_link_url)
                    // Link text is coloured and gets underlined while hovered
                    withLink(
                        LinkAnnotation.Url(
                            url,
                            TextLinkStyles(
                                style = SpanStyle(color = Color.Blue),
                                hoveredStyle = SpanStyle(textDecoration = TextDecoration.Underline),
                            ),
                        )
                    ) {
                        append(context.getString(R.string.subscription_link_text))
                    }
                    // Blank line between the linked sentence and the suffix.
                    append("\n\n")
                    append(context.getString(R.string.subscription_link_suffix))
                }
            },
            fontSize = 16.sp,
            lineHeight = 18.sp,
        )
    }

    val previewContent: @Composable () -> Unit = {
        SubscriptionsContent()
    }

    val subscriptionPreviewBody: @Composable () -> Unit = {
        SubscriptionsContent()
    }

    /**
     * Each preview provides a stub view model through LocalSubscriptionsVm, seen only by the body
     * passed as content.
     */
    val subscriptionPreview: @Composable ColumnScope.() -> Unit = {
        CompositionLocalProvider(
            LocalSubscriptionsVm provides object : IngredientsViewModel {

                override val isLoading: Boolean = false

                override val statusMessage: String? = null

                override val isPurchasable: Boolean = true

                // Plain field, not Compose state, so assigning it does not recompose the preview.
                override var isBillingLimitShown: Boolean = false

                override val errorMessage: String? = null

                override val items: List<IngredientListItem> = emptyList()

                override val primaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_primary_price, "10 $"),
                )

                override val secondaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_secondary_price, "100 $"),
                )

                // Non-null info with an expiry string gives the existing-subscription state.
                override val subscriptionInfo: SubscriptionInfoUiModel? = SubscriptionInfoUiModel(
                    "Subscription name",
                    "12:10 12.12.2024"
                )
            },
            content = subscriptionPreviewBody,
        )
    }

    val errorPreviewBody: @Composable () -> Unit = {
        SubscriptionsContent()
    }

    val errorPreview: @Composable ColumnScope.() -> Unit = {
        CompositionLocalProvider(
            LocalSubscriptionsVm provides object : IngredientsViewModel {

                override val isLoading: Boolean = false

                override val statusMessage: String? = null

                override val isPurchasable: Boolean = true

                override var isBillingLimitShown: Boolean = false

                // Error message set and no subscription info, for the error state.
                override val errorMessage: String? = "Some error message"

                override val items: List<IngredientListItem> = emptyList()

                override val primaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_primary_price, "10 $"),
                )

                override val secondaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_secondary_price, "100 $"),
                )

                override val subscriptionInfo: SubscriptionInfoUiModel? = null
            },
            content = errorPreviewBody,
        )
    }

    /**
     * Shows the dialog directly, even though isBillingLimitShown is false.
     */
    val trialPreviewBody: @Composable () -> Unit = {
        BillingLimitDialog()
    }

    val trialPreview: @Composable ColumnScope.() -> Unit = {
        CompositionLocalProvider(
            LocalSubscriptionsVm provides object : IngredientsViewModel {

                override val isLoading: Boolean = false

                override val statusMessage: String? = null

                override val isPurchasable: Boolean = true

                override var isBillingLimitShown: Boolean = false

                override val errorMessage: String? = "Some error message"

                override val items: List<IngredientListItem> = emptyList()

                override val primaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_primary_price, "10 $"),
                )

                override val secondaryType: SubscriptionType = SubscriptionType(
                    stringResource(R.string.subscription_secondary_price, "100 $"),
                    freeTrial = 7,
                )

                override val subscriptionInfo: SubscriptionInfoUiModel? = null
            },
            content = trialPreviewBody,
        )
    }
}
