package com.valsario.app.data

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken

/**
 * One-tap "Continue with Google" via Android Credential Manager. Returns a Google ID token,
 * which we exchange for a Supabase session. Requires a Web OAuth client id: pass it as
 * `serverClientId` (the audience Supabase verifies). Any exception is returned as a failure.
 */
suspend fun signInWithGoogle(activity: Activity): Result<Unit> = try {
    val credentialManager = CredentialManager.create(activity)
    // Every Google account on the device is offered, not only previously used ones. Auto-select is
    // off, so the user always picks one.
    val googleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
        .setAutoSelectEnabled(false)
        .build()
    val request = GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()

    val result = credentialManager.getCredential(activity, request)
    // This throws if the returned credential is not a Google ID token. That surfaces as a failure
    // below.
    val googleCredential = GoogleIdTokenCredential.createFrom(result.credential.data)

    Supa.client.auth.signInWith(IDToken) {
        provider = Google
        idToken = googleCredential.idToken
    }
    Result.success(Unit)
} catch (e: Exception) {
    Result.failure(e)
}
