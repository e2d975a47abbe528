// Stand-in for Google sign-in's client (play-services-auth): see GoogleSignIn.kt.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN)
            .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, ArrayList(options.scopes.map { it.scopeUri }))

    /**
     * This just forgets the account; the real call revokes the grant too.
     */
    fun revokeAccess(): Task<Void> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult(null)
    }

    internal companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    }
}
