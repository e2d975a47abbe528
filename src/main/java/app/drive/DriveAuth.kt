/*
 * Handles Google sign-in for Drive access by building a sign-in client on first use, supplying its
 * intent and caching the resulting account. The cache is filled from the sign-in result or from
 * the last signed-in account. It is cleared only after a successful revoke. account fails when no
 * account is available, so callers should complete sign-in before reading it.
 */
package app.drive

import android.accounts.Account
import android.content.Intent
import app.device.DeviceContext
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DriveAuth(private val androidService: DeviceContext) {
    /**
     * Null means not yet known, so each read of signedInAccount retries the lookup until an
     * account is found.
     */
    private var cachedAccount: GoogleSignInAccount? = null

    private val client: GoogleSignInClient by lazy { buildClient() }

    val signedInAccount: GoogleSignInAccount?
        get() {
            if (cachedAccount == null) {
                cachedAccount = GoogleSignIn.getLastSignedInAccount(androidService.context)
            }
            return cachedAccount
        }
    val account: Account
        get() = signedInAccount?.account ?: error("Need sign in required")

    val signInIntent: Intent
        get() = client.signInIntent

    /**
     * Suspends until the task finishes and never throws; a failed sign-in just leaves the cache
     * unchanged.
     */
    suspend fun handleSignInResult(intent: Intent) {
        suspendCoroutine { continuation ->
            GoogleSignIn.getSignedInAccountFromIntent(intent)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        cachedAccount = it.result
                    }
                    continuation.resume(Unit)
                }
        }
    }

    /**
     * The cache is cleared only on success, so a failed revoke keeps the old account.
     */
    suspend fun revokeAccess() {
        suspendCoroutine { continuation ->
            client.revokeAccess()
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        cachedAccount = null
                    }
                    continuation.resume(Unit)
                }
        }
    }

    /**
     * Asks for the email plus two Drive scopes, matching those the repository's credential uses.
     */
    private fun buildClient(): GoogleSignInClient {
        val signInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(
                Scope("https://www.googleapis.com/auth/drive.appdata"),
                Scope("https://www.googleapis.com/auth/drive.file"),
            )
            .build()
        return GoogleSignIn.getClient(androidService.context, signInOptions)
    }
}
