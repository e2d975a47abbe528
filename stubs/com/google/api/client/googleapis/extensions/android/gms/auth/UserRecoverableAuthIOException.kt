// Stand-in for UserRecoverableAuthIOException (google-api-client-android): thrown by the
// GoogleAccountCredential stand-in when the account must first grant access; see that file.
package com.google.api.client.googleapis.extensions.android.gms.auth

import android.content.Intent
import java.io.IOException

class UserRecoverableAuthIOException internal constructor(private val consent: Intent) :
    IOException("The account has not granted the requested access") {
    val intent: Intent
        get() = Intent(consent)
}
