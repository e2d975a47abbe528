// Stand-in for Google sign-in's account (play-services-auth): see GoogleSignIn.kt.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import com.google.android.gms.common.api.Scope

class GoogleSignInAccount internal constructor(val email: String?, val grantedScopes: Set<Scope>) {
    val account: Account?
        get() = email?.let { Account(it, "com.google") }
}
