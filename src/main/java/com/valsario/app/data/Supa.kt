package com.valsario.app.data

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

/**
 * The Supabase client: sign-in (Auth) and reads of the listings table (Postgrest). The project URL
 * and anon key are settings (system properties), with placeholders as defaults.
 */
object Supa {
    val client = createSupabaseClient(
        supabaseUrl = System.getProperty("valsario.supabase.url", "https://YOUR_PROJECT.supabase.co"),
        supabaseKey = System.getProperty("valsario.supabase.key", "YOUR_SUPABASE_ANON_KEY"),
    ) {
        install(Auth)
        install(Postgrest)
    }

    /** The current session's access token, or null when signed out. */
    fun token(): String? = client.auth.currentSessionOrNull()?.accessToken
}
