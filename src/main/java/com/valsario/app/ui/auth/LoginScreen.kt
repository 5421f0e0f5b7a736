/*
 * Compose screen for logging in or signing up through Supabase auth, by email and password or by
 * Google. LoginScreen keeps the form in remembered state, and isSignup switches the fields shown
 * and the checks emailSubmit runs. emailSubmit and googleLogin set busy, start a coroutine in the
 * composition's scope and, on success, go to "dashboard" with "login" removed from the back stack.
 * Failures pass through mapAuthError or mapGoogleError into the error text shown under the
 * password field. In log-in mode a phone-like identifier is first turned into an account email
 * through WebApi.
 */
package com.valsario.app.ui.auth

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valsario.app.data.Supa
import com.valsario.app.data.WebApi
import com.valsario.app.data.signInWithGoogle
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private val Green = Color(0xFF047857)
private val DarkGreen = Color(0xFF065F46)
private val ErrorRed = Color(0xFFDC2626)
private val GoogleBlue = Color(0xFF4285F4)

/** True if the identifier looks like a phone number rather than an email. */
private fun looksLikePhone(s: String): Boolean {
    val t = s.trim()
    // Any "@" means an email, so an input like "a@b" never reaches the digit checks.
    if (t.contains("@")) return false
    // Strips digits, whitespace, hyphens and plus signs; anything left, such as letters, dots or
    // parentheses, rules out a phone number.
    val leftover = t.replace(Regex("[\\d\\s\\-+]"), "")
    // Counts only the digits: "+91 98765-43210" leaves nothing in leftover and has 12 digits, so
    // it is a phone; "98765" has 5 digits and is not.
    return leftover.isEmpty() && t.replace(Regex("\\D"), "").let { it.length in 10..14 }
}

/** Extract the last 10-digit Indian mobile number from a user-entered phone. */
private fun validIndianMobile(s: String): String? {
    // Keeping the last 10 digits drops a country prefix: "+91 9876543210" becomes "919876543210"
    // and then "9876543210"; input with fewer than 10 digits stays short and fails the regex.
    val digits = s.replace(Regex("\\D"), "").takeLast(10)
    // Requires exactly 10 digits with a first digit of 6 to 9; otherwise returns null.
    return if (Regex("^[6-9]\\d{9}$").matches(digits)) digits else null
}

@Composable
fun LoginScreen(navController: NavController) {
    var isSignup by remember { mutableStateOf(false) }
    var fullName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Holds the email in sign-up mode and the email or phone number in log-in mode; its text is
    // kept when the mode toggles.
    var identifier by remember { mutableStateOf("") }
    var passwordText by remember { mutableStateOf("") }
    // A null value hides the red message line.
    var error by remember { mutableStateOf<String?>(null) }
    // While true, both buttons are disabled and the submit button shows a spinner.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Already logged in -> go straight to the dashboard.
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition; a stored session skips the form entirely.
        if (Supa.client.auth.currentSessionOrNull() != null) {
            navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
        }
    }

    // popUpTo("login") with inclusive = true clears the login entry, so pressing back from the
    // dashboard does not return here.
    fun goToDashboard() {
        navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
    }

    fun googleLogin() {
        // Google sign-in is handed an Activity; if LocalContext is not one, the cast gives null
        // and a message is shown without starting a request.
        val activity = context as? Activity
        if (activity == null) {
            error = "Google sign-in is not available right now."
            return
        }
        // busy is set before launching, so the buttons disable immediately and a second tap cannot
        // start a parallel request.
        busy = true; error = null
        scope.launch {
            try {
                val result = signInWithGoogle(activity)
                if (result.isSuccess) { goToDashboard() }
                // mapGoogleError returns null for a cancellation, so error stays null and nothing
                // is shown.
                result.exceptionOrNull()?.let { error = mapGoogleError(it) }   // null = user cancelled, stay quiet
            } finally { busy = false }
        }
    }

    // All checks run before any network call; the first failing check sets error and returns with
    // busy untouched.
    fun emailSubmit() {
        if (isSignup) {
            if (fullName.isBlank()) { error = "Please enter your name."; return }
            // The phone number is optional, so it is checked only when something was typed.
            if (phone.isNotBlank() && validIndianMobile(phone) == null) {
                error = "Please enter a valid 10-digit mobile number."; return
            }
            // Password length is not checked here; a too-short password is reported by the server
            // and mapped by mapAuthError.
            if (identifier.isBlank() || passwordText.isBlank()) { error = "Please enter your email and password."; return }
        } else {
            if (identifier.isBlank() || passwordText.isBlank()) { error = "Please enter your email or phone number and password."; return }
        }
        busy = true; error = null
        scope.launch {
            try {
                if (isSignup) {
                    // Derived again inside the coroutine; null when the phone field is blank.
                    val digits = validIndianMobile(phone)   // may be null (phone is optional)
                    Supa.client.auth.signUpWith(Email) {
                        email = identifier.trim()
                        password = passwordText
                        data = buildJsonObject {
                            put("full_name", fullName.trim())
                            // Stored with a +91 prefix, or as an empty string when no phone was
                            // given.
                            put("phone", if (digits != null) "+91$digits" else "")
                        }
                    }
                } else {
                    // A log-in identifier can be an email or a phone number;
                    // a phone number is resolved to the account email before signing in.
                    val emailToUse = if (looksLikePhone(identifier)) {
                        // Any exception from this lookup lands in the catch below, so an unknown
                        // number shows a mapped message rather than reaching signInWith.
                        WebApi.resolveEmailForPhone(identifier.trim())
                    } else identifier.trim()
                    Supa.client.auth.signInWith(Email) {
                        email = emailToUse
                        password = passwordText
                    }
                }
                // Reached only when the sign-up or sign-in call returns without throwing.
                goToDashboard()
            } catch (e: Exception) {
                // Only Exception is caught; the raw message is turned into user-facing text.
                error = mapAuthError(e.message)
            } finally { busy = false }
        }
    }

    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        // The card is at most 420dp wide, and the column scrolls so the form still fits on short
        // screens or with the keyboard open.
        Card(Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("🏡", fontSize = 48.sp)
                Spacer(Modifier.height(12.dp))
                Text(if (isSignup) "Create your account" else "Welcome back",
                    color = DarkGreen, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(
                    if (isSignup) "Sign up to post listings and track their views."
                    else "Log in to manage your listings.",
                    color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center)

                Spacer(Modifier.height(20.dp))

                // ---- Continue with Google ----
                OutlinedButton(onClick = { googleLogin() },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !busy,
                    shape = RoundedCornerShape(12.dp)
                ) { Text("🔵  Continue with Google", color = GoogleBlue, fontWeight = FontWeight.Bold) }

                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Divider(Modifier.weight(1f), color = Color(0xFFE5E7EB))
                    Text(" or continue with email or phone ", color = Color(0xFF9CA3AF), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Divider(Modifier.weight(1f), color = Color(0xFFE5E7EB))
                }
                Spacer(Modifier.height(16.dp))

                if (isSignup) {
                    OutlinedTextField(fullName, { fullName = it }, Modifier.fillMaxWidth(),
                        label = { Text("Your name") }, placeholder = { Text("Ramesh Kumar") },
                        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text))
                    Spacer(Modifier.height(12.dp))
                    Text("Phone number (optional)", Modifier.fillMaxWidth(),
                        color = Color(0xFF374151), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Card(shape = RoundedCornerShape(4.dp),
                             colors = CardDefaults.cardColors(containerColor = Color(0xFFF9FAFB))) {
                            Text("🇮🇳 +91", Modifier.padding(10.dp))
                        }
                        Spacer(Modifier.width(8.dp))
                        // Keeps only digits and caps them at 10, so typing "98765-43210" stores
                        // "9876543210"; the +91 label is shown separately and not part of the
                        // value.
                        OutlinedTextField(phone, { phone = it.replace(Regex("\\D"), "").take(10) },
                            Modifier.weight(1f), placeholder = { Text("10-digit mobile number") },
                            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    }
                    Spacer(Modifier.height(12.dp))
                }

                OutlinedTextField(identifier, { identifier = it }, Modifier.fillMaxWidth(),
                    label = { Text(if (isSignup) "Email" else "Email or phone number") },
                    placeholder = { Text(if (isSignup) "you@example.com" else "you@example.com or 9876543210") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = if (isSignup) KeyboardType.Email else KeyboardType.Text))
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(passwordText, { passwordText = it }, Modifier.fillMaxWidth(),
                    label = { Text("Password") }, placeholder = { Text(if (isSignup) "At least 6 characters" else "Your password") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))

                // The spacer and message appear only while error is non-null.
                error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = ErrorRed, fontSize = 13.sp, textAlign = TextAlign.Center) }

                Spacer(Modifier.height(16.dp))
                Button(onClick = { emailSubmit() },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !busy,
                    colors = ButtonDefaults.buttonColors(containerColor = Green)
                ) {
                    // The spinner replaces the label while busy, keeping the button's size fixed.
                    if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text(if (isSignup) "Sign up" else "Log in", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }

                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    Text(if (isSignup) "Already have an account? " else "New here? ", color = Color.Gray, fontSize = 14.sp)
                    Text(if (isSignup) "Log in" else "Create an account",
                        color = Green, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { isSignup = !isSignup; error = null }.padding(vertical = 8.dp))
                }
            }
        }
    }
}

/**
 * Matches case-insensitively on substrings of the exception message, with the first matching case
 * winning; a null or unrecognised message gets the generic text.
 */
private fun mapAuthError(message: String?): String {
    val m = message ?: return "Something went wrong. Please try again."
    return when {
        m.contains("Invalid login credentials", true) -> "Wrong email/phone number or password. Please try again."
        // A failed phone lookup shows the same text as wrong credentials, so the screen gives no
        // sign of whether a number has an account; this case matches only if the lookup's
        // exception message contains this phrase.
        m.contains("No account found with this phone number", true) -> "Wrong email/phone number or password. Please try again."
        m.contains("already registered", true) -> "This email is already registered. Please log in instead."
        // The "6 characters" in this text matches the sign-up placeholder; it is not read from the
        // server message.
        m.contains("Password should be at least", true) -> "Password must be at least 6 characters."
        m.contains("Unable to validate email", true) -> "Please enter a valid email address."
        m.contains("Too many attempts", true) -> "Too many attempts. Please try again later."
        else -> "Something went wrong. Please try again."
    }
}

/** Returns null when the user simply cancelled (stay quiet), otherwise a readable message. */
private fun mapGoogleError(e: Throwable): String? {
    // Joins the message with the exception's class name, so a class name containing "NoCredential"
    // matches even when the message is null.
    val m = ((e.message ?: "") + " " + e.javaClass.simpleName)
    return when {
        // Checked first and matches only the spelling "canceled"; a message spelled "cancelled"
        // falls through to the other cases.
        m.contains("canceled", true) -> null   // cancelled by the user
        m.contains("NoCredential", true) -> "No Google account found on this device. Please use email instead."
        // Matches "disabled" anywhere in the joined text, so any failure whose message mentions it
        // gets this text.
        m.contains("disabled", true) -> "Google sign-in is not switched on yet. Please use email for now."
        else -> "Google sign-in failed. Please try again or use email."
    }
}
