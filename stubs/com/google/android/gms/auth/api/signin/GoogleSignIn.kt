// Stand-in for Google sign-in (play-services-auth), which needs Google Play services and Google's
// servers. It keeps one signed-in account in memory. Protocol: the client's sign-in intent carries
// the requested scopes as the string list extra "scopes"; the result intent that comes back (the
// same intent plus the chosen account name under AccountManager.KEY_ACCOUNT_NAME) signs that account
// in with those scopes granted. A result without an account name is a cancelled sign-in.
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val EXTRA_SCOPES = "scopes"

    @Volatile
    internal var lastAccount: GoogleSignInAccount? = null

    /**
     * The context is ignored and the account lives only in memory; the real call reads the app's
     * saved sign-in, which outlasts the process.
     */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        val scopes = data.getStringArrayListExtra(EXTRA_SCOPES).orEmpty().map(::Scope)
        val previous = lastAccount?.takeIf { it.email == email }?.grantedScopes.orEmpty()
        return Tasks.forResult(GoogleSignInAccount(email, previous + scopes).also { lastAccount = it })
    }
}
