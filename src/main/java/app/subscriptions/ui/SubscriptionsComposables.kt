/*
 * Collects the subscription screen's composable content as lambda values held in one object. Most
 * lambdas render SubscriptionsScreenContent. infoContent and linkedTextContent render text from
 * resources, and the latter holds a tappable URL. Each of the three preview lambdas provides a
 * fixed anonymous SubscriptionsState through viewModelLocal and then runs its matching body
 * lambda, so whatever that body reads from viewModelLocal gets the stub values. The stubs differ
 * only in errorMessage, subscriptionStatus and the free trial on restoreInfo.
 */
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
 * Every member is a val holding a lambda, created once with the object and shared by all callers.
 */
internal object SubscriptionsComposables {
    val screenContent: @Composable () -> Unit = {
        SubscriptionsScreenContent()
    }

    /**
     * Shows the bold title, then one Text per array entry in array order; an empty array leaves
     * only the title.
     */
    val infoContent: @Composable () -> Unit = {
        Text(stringResource(R.string.subscription_info_title), fontWeight = FontWeight.Bold)
        for (line in stringArrayResource(R.array.subscription_info_lines)) {
            Text(line)
        }
    }

    /**
     * Only the link text carries the URL. For example, prefix "Read", link "terms" and suffix
     * "Cancel anytime" render as "Read terms", then an empty line, then "Cancel anytime".
     */
    val linkedTextContent: @Composable () -> Unit = {
        val context = LocalContext.current
        Text(
            remember {
                // remember has no keys, so the string is built on first composition and reused on
                // recomposition. Its calculation lambda is not composable, which is why
                // Context.getString is used here in place of stringResource.
                buildAnnotatedString {
                    append(context.getString(R.string.subscription_link_prefix))
                    // Keeps the prefix and the link text from running together.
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
                    // Two newlines end the link's line and leave one empty line before the suffix.
                    append("\n\n")
                    append(context.getString(R.string.subscription_link_suffix))
                }
            },
            fontSize = 16.sp,
            lineHeight = 18.sp,
        )
    }

    /**
     * Not wrapped in a stub provider, so SubscriptionsScreenContent sees whatever viewModelLocal
     * the caller supplies.
     */
    val previewContent: @Composable () -> Unit = {
        SubscriptionsScreenContent()
    }

    /**
     * Passed as subscriptionPreview's content, so it runs inside that stub's provider.
     */
    val subscriptionPreviewBody: @Composable () -> Unit = {
        SubscriptionsScreenContent()
    }

    /**
     * Each preview provides a stub view model through viewModelLocal, seen only by the body
     * passed as content.
     */
    val subscriptionPreview: @Composable ColumnScope.() -> Unit = {
        // Resource strings are read here, in the composable, for the plain objects below.
        val primaryPrice = stringResource(R.string.subscription_primary_price, "10 $")
        val secondaryPrice = stringResource(R.string.subscription_secondary_price, "100 $")
        CompositionLocalProvider(
            viewModelLocal provides object : SubscriptionsState {

                // Every stub fixes this to false, so loading UI never shows in these previews.
                override val isLoading: Boolean = false

                override val toastMessage: String? = null

                override val isSubscriptionActive: Boolean = false

                // Declared var, so any write changes only this stub's own field.
                override var isBillingReady: Boolean = false

                override val errorMessage: String? = null

                override val subscriptionList: List<String> = emptyList()

                // The formatted resource text, with "10 $" as its argument, becomes the title, and
                // freeTrial stays null.
                override val purchaseInfo: SubscriptionType = SubscriptionType(primaryPrice)

                override val restoreInfo: SubscriptionType = SubscriptionType(secondaryPrice)

                // Only this stub has a non-null status; the error and trial stubs pass null.
                override val subscriptionStatus: SubscriptionInfoUiModel? = SubscriptionInfoUiModel(
                    "Subscription name",
                    "12:10 12.12.2024"
                )
            },
            content = subscriptionPreviewBody,
        )
    }

    /**
     * Passed as errorPreview's content, so it renders the screen under the error stub.
     */
    val errorPreviewBody: @Composable () -> Unit = {
        SubscriptionsScreenContent()
    }

    /**
     * Uses the same price setup as subscriptionPreview; only errorMessage and subscriptionStatus
     * differ.
     */
    val errorPreview: @Composable ColumnScope.() -> Unit = {
        // Resource strings are read here, in the composable, for the plain objects below.
        val primaryPrice = stringResource(R.string.subscription_primary_price, "10 $")
        val secondaryPrice = stringResource(R.string.subscription_secondary_price, "100 $")
        CompositionLocalProvider(
            viewModelLocal provides object : SubscriptionsState {

                override val isLoading: Boolean = false

                override val toastMessage: String? = null

                override val isSubscriptionActive: Boolean = false

                override var isBillingReady: Boolean = false

                // A non-null error here and a null status are what set this stub apart from
                // subscriptionPreview's.
                override val errorMessage: String? = "Some error message"

                override val subscriptionList: List<String> = emptyList()

                override val purchaseInfo: SubscriptionType = SubscriptionType(primaryPrice)

                override val restoreInfo: SubscriptionType = SubscriptionType(secondaryPrice)

                override val subscriptionStatus: SubscriptionInfoUiModel? = null
            },
            content = errorPreviewBody,
        )
    }

    /**
     * Shows the dialog directly, even though isBillingReady is false.
     */
    val trialPreviewBody: @Composable () -> Unit = {
        BillingLimitDialog()
    }

    /**
     * This stub matches errorPreview's except that restoreInfo carries a free trial.
     */
    val trialPreview: @Composable ColumnScope.() -> Unit = {
        // Resource strings are read here, in the composable, for the plain objects below.
        val primaryPrice = stringResource(R.string.subscription_primary_price, "10 $")
        val secondaryPrice = stringResource(R.string.subscription_secondary_price, "100 $")
        CompositionLocalProvider(
            viewModelLocal provides object : SubscriptionsState {

                override val isLoading: Boolean = false

                override val toastMessage: String? = null

                override val isSubscriptionActive: Boolean = false

                override var isBillingReady: Boolean = false

                override val errorMessage: String? = "Some error message"

                override val subscriptionList: List<String> = emptyList()

                override val purchaseInfo: SubscriptionType = SubscriptionType(primaryPrice)

                // This is the only stub with a trial count; purchaseInfo keeps the default null.
                override val restoreInfo: SubscriptionType = SubscriptionType(secondaryPrice, freeTrial = 7)

                // Null like errorPreview's, so no subscription status is offered to the dialog.
                override val subscriptionStatus: SubscriptionInfoUiModel? = null
            },
            content = trialPreviewBody,
        )
    }
}
