// Stand-in for Google's account picker (a sign-in service that can't be had here): a Credential
// Manager provider that answers every request at once with a Google ID token credential for one
// stand-in account, which the Supabase stand-in accepts. register() declares it the way a
// provider library's manifest would (a service with the CREDENTIAL_PROVIDER_KEY meta-data), through
// Robolectric's package manager; the app's code does not know of it.
package com.valsario.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.Shadows.shadowOf

class GooglePickerStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val idToken = StandIns.jwt(buildJsonObject {
            put("iss", "https://accounts.google.com"); put("email", EMAIL); put("name", NAME)
        })
        val credential = GoogleIdTokenCredential.Builder().setId(EMAIL).setIdToken(idToken).setDisplayName(NAME).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    companion object {
        const val EMAIL = "google.user@example.com"
        const val NAME = "Google User"

        /** Declares this provider in the app's package, as a provider library's manifest entry would. */
        fun register(context: Context) {
            val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            info.services = (info.services?.toList().orEmpty() + ServiceInfo().apply {
                packageName = context.packageName
                applicationInfo = info.applicationInfo
                name = GooglePickerStandIn::class.java.name
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
            }).toTypedArray()
        }
    }
}
