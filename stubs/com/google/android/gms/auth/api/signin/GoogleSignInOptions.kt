// Stand-in for Google sign-in's options (play-services-auth): see GoogleSignIn.kt. Only the
// requested scopes are kept.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

class GoogleSignInOptions private constructor(internal val scopes: Set<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableSet()

        /**
         * This adds nothing here; the real builder requests the email scope.
         */
        fun requestEmail() = this

        fun requestScopes(scope: Scope, vararg scopes: Scope) = apply {
            this.scopes += scope
            this.scopes += scopes
        }

        fun build() = GoogleSignInOptions(scopes.toSet())
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(emptySet())
    }
}
