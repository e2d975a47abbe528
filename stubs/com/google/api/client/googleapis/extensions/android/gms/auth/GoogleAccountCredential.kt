// Stand-in for GoogleAccountCredential (google-api-client-android), which gets OAuth tokens from
// Google Play services. It signs each request with a bearer token for the selected account. When
// that account is not the one signed in through the sign-in stand-in (GoogleSignIn.kt) or has not
// granted all of the credential's scopes, the request fails with UserRecoverableAuthIOException:
// the permission step, whose intent asks for the scopes and, once its result is passed to
// GoogleSignIn.getSignedInAccountFromIntent, grants them.
package com.google.api.client.googleapis.extensions.android.gms.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer

class GoogleAccountCredential private constructor(private val scopes: List<String>) :
    HttpRequestInitializer, HttpExecuteInterceptor {
    var selectedAccount: Account? = null

    override fun initialize(request: HttpRequest) {
        request.interceptor = this
    }

    override fun intercept(request: HttpRequest) {
        val name = selectedAccount?.name
        val granted = GoogleSignIn.lastAccount?.takeIf { it.email == name }?.grantedScopes.orEmpty()
        if (name == null || !granted.map { it.scopeUri }.containsAll(scopes)) {
            throw UserRecoverableAuthIOException(
                Intent(GoogleSignInClient.ACTION_SIGN_IN)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                    .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, ArrayList(scopes))
            )
        }
        // This is a fixed fake token; the real credential fetches one from Play services.
        request.headers.authorization = "Bearer stand-in:$name"
    }

    companion object {
        @JvmStatic
        fun usingOAuth2(context: Context, scopes: Collection<String>) = GoogleAccountCredential(scopes.toList())
    }
}
