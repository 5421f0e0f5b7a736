/*
 * Exercises the login screen against StandIns' auth routes: sign-up, log-in by phone number, the
 * empty-field and wrong-credential messages, and Google sign-in through a Credential Manager
 * provider registered partway through. Each success is recognised by the dashboard showing zero
 * listings, as a new user owns none.
 */
package com.valsario.app

import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.valsario.app.data.Supa
import com.valsario.stubs.GooglePickerStandIn
import com.valsario.stubs.StandIns
import com.valsario.stubs.str
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Log in by email or phone, sign up, and Continue with Google, each ending on the dashboard. */
class LoginTest : AppTest() {
    private fun openLogin() { launch(); click("Log in"); waitFor("Welcome back") }

    private fun type(field: String, text: String) = waitFor(field).performTextInput(text)

    @Test fun signUpLandsOnDashboard() {
        openLogin()
        click("Create an account")
        type("Your name", "Asha Verma")
        type("10-digit mobile number", "9876500001")
        type("Email", "asha@example.com")
        type("Password", "secret1")
        click("Sign up")
        waitFor("📋 My Listings (0)")
        // The ten digits typed are stored with +91 in front in the user metadata, the field
        // phoneLogin in StandIns matches on.
        assertEquals("+919876500001", StandIns.users.single().metadata.str("phone"))
    }

    @Test fun logInWithPhoneNumber() {
        signUp(phone = "+919876500001")
        // clearSession drops the local session, so the app starts signed out and the login path
        // runs.
        runBlocking { Supa.client.auth.clearSession() }
        openLogin()
        // phoneLogin keeps only digits and compares the last ten, so the spaces and the dash still
        // match the stored number.
        type("Email or phone number", "+91 98765-00001")
        type("Password", "secret1")
        click("Log in")
        waitFor("📋 My Listings (0)")
    }

    @Test fun wrongPasswordAndEmptyFieldShowTheirMessages() {
        signUp()
        runBlocking { Supa.client.auth.clearSession() }
        openLogin()
        click("Log in")
        waitFor("Please enter your email or phone number and password.")
        type("Email or phone number", "asha@example.com")
        type("Password", "wrong-password")
        click("Log in")
        waitFor("Wrong email/phone number or password. Please try again.")
    }

    @Test fun continueWithGoogleLandsOnDashboardAndFailsPlainlyWithoutAPicker() {
        openLogin()
        click("🔵  Continue with Google")
        // No credential provider is registered yet, so the screen shows its failure text.
        waitFor("Google sign-in failed. Please try again or use email.")
        GooglePickerStandIn.register(ApplicationProvider.getApplicationContext())
        click("🔵  Continue with Google")
        waitFor("📋 My Listings (0)")
        // The id_token grant creates the user on first use, so exactly one user exists, with the
        // token's email.
        assertEquals(GooglePickerStandIn.EMAIL, StandIns.users.single().email)
    }
}
