/*
 * Hosts the Compose app in a single Hilt activity. attachBaseContext gives deviceContext the
 * current configuration and replaces the base context with deviceContext's context. onCreate
 * creates the billing view model, passes the launch intent to billingDelegate only on a fresh
 * start, and shows AppScreen. Later intents go to the same delegate. Resume and pause open and
 * close the AppMetrica session, and lifecycle steps are logged through ErrorLogger.
 */
package ru.veldabex.telvitro.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import billing.BillingDelegate
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import di.AppComponent
import io.appmetrica.analytics.AppMetrica
import javax.inject.Inject
import app.util.ErrorLogger

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val viewModel: BillingViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        // Fetched through an entry point because Hilt field injection happens later, in onCreate,
        // so injected fields are not yet set here.
        val deviceContext = EntryPointAccessors.fromApplication(newBase, AppComponent::class.java).deviceContext()
        val newConfig = newBase.resources.configuration
        deviceContext.updateConfiguration(newConfig)
        // From here on, every resource lookup in this activity goes through deviceContext's
        // context rather than newBase.
        super.attachBaseContext(deviceContext.context)
    }

    @Inject
    lateinit var billingDelegate: BillingDelegate
    override fun onCreate(savedInstanceState: Bundle?) {
        ErrorLogger.logMessage("[${MainActivity::class.java}] onCreate: $savedInstanceState")
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // start is empty, but reading viewModel creates the lazily built view model now, so its
        // onCleared will later release the repository.
        viewModel.start()

        // A non-null bundle means the activity is being recreated, and its launch intent was
        // already handled, so handling it again is skipped.
        if (savedInstanceState == null) {
            billingDelegate.handleIntent(intent)
        }
        setContent {
            AppScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        AppMetrica.resumeSession(this)
    }

    override fun onPause() {
        super.onPause()
        AppMetrica.pauseSession(this)
    }

    /**
     * Intents delivered to the running activity reach the delegate whether or not the activity was
     * recreated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        billingDelegate.handleIntent(intent)
    }

    override fun onDestroy() {
        ErrorLogger.logMessage("[${MainActivity::class.java}] onDestroy")
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ErrorLogger.logMessage("[${MainActivity::class.java}] onSaveInstanceState: $outState")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ErrorLogger.logMessage("[${MainActivity::class.java}] onRestoreInstanceState: $savedInstanceState")
    }
}
