package com.valsario.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valsario.app.data.Supa
import com.valsario.stubs.StandIns
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

/** Runs the app as it starts: the stand-ins up and reset, signed out, then MainActivity launched. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h5000dp")
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun startStandIns() {
        StandIns.start()
        StandIns.reset()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.valsario.app.androidx-startup")
        // Robolectric's framework credential service never answers: without it, Credential
        // Manager asks the providers declared in the app's package, as on devices before Android 14.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        runBlocking { Supa.client.auth.clearSession() }
    }

    @After fun closeApp() { if (::scenario.isInitialized) scenario.close() }

    fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodesWithText(text, substring)[0]
    }

    fun click(text: String) { waitFor(text).performClick() }

    fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    fun signUp(email: String = "asha@example.com", phone: String = "+919876500001") = runBlocking {
        Supa.client.auth.signUpWith(Email) {
            this.email = email
            password = "secret1"
            data = buildJsonObject { put("full_name", "Asha"); put("phone", phone) }
        }
        Supa.token()!!
    }

    fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    /** As on a device with no app for the link: starting an intent that nothing handles throws. */
    fun noAppForLinks() = shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
}
