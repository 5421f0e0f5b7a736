/*
 * Sets up the app's entry activity. It keeps a crash handler installed, then composes either the
 * saved crash trace or the normal navigation under the app theme. The trace text read at launch
 * seeds a Compose state. While that state is non-null the crash screen is shown, and its Dismiss
 * callback deletes the file and sets the state to null, which swaps in AppNavHost on
 * recomposition. AppNavHost maps route strings to screens, starting at home.
 */
package com.valsario.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.valsario.app.ui.auth.LoginScreen
import com.valsario.app.ui.dashboard.DashboardScreen
import com.valsario.app.ui.detail.DetailScreen
import com.valsario.app.ui.home.HomeScreen
import com.valsario.app.ui.post.PostScreen
import com.valsario.app.ui.saved.SavedScreen
import com.valsario.app.ui.static_.StaticScreen
import com.valsario.app.ui.theme.ValsaRioTheme
import java.io.File

private const val CRASH_FILE = "crash_report.txt"

/**
 * The app's start. An uncaught crash's stack trace is saved to [CRASH_FILE] (then handed on to
 * the previous handler); the next launch shows it with [CrashReportScreen] until Dismiss.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val crashFile = File(filesDir, CRASH_FILE)
        // The default handler is process-wide and outlives the activity, so onCreate can run
        // again, for example after a configuration change. When it does, the check stops a second
        // CrashSaver from wrapping the first and the trace from being written twice.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !is CrashSaver) Thread.setDefaultUncaughtExceptionHandler(CrashSaver(crashFile, previous))
        // Read once per onCreate; it is null when no crash was recorded, so normal navigation
        // shows.
        val saved = crashFile.takeIf { it.exists() }?.readText()
        setContent {
            ValsaRioTheme {
                var report by remember { mutableStateOf(saved) }
                // Copied to a local because a delegated var can't be smart-cast to non-null.
                val shown = report
                if (shown != null) CrashReportScreen(shown) { crashFile.delete(); report = null } else AppNavHost()
            }
        }
    }

    private class CrashSaver(val file: File, val previous: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            // Overwrites any earlier trace, so only the latest crash is kept; runCatching keeps a
            // failed write from skipping the call to the previous handler.
            runCatching { file.writeText(e.stackTraceToString()) }
            previous?.uncaughtException(t, e)
        }
    }
}

@Composable
private fun AppNavHost() {
    val navController = rememberNavController()
    NavHost(navController, startDestination = "home") {
        composable("home") { HomeScreen(navController) }
        composable("login") { LoginScreen(navController) }
        composable("saved") { SavedScreen(navController) }
        composable("dashboard") { DashboardScreen(navController) }
        composable("post") { PostScreen(navController) }
        // A missing id argument reaches DetailScreen as an empty string.
        composable("listing/{id}") { DetailScreen(navController, it.arguments?.getString("id").orEmpty()) }
        // Each static route passes its own name as the page key, e.g. route "privacy" shows
        // StaticScreen("privacy").
        for (page in listOf("about", "contact", "privacy", "terms")) composable(page) { StaticScreen(page) }
    }
}

@Composable
private fun CrashReportScreen(report: String, onClear: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "App crashed on last launch",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Please take a screenshot of the error below and send it to support.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(12.dp))
        // weight(1f) gives the trace the height left over so the Dismiss button stays on screen,
        // and the scroll lets long traces move inside that area.
        Text(
            text = report,
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace
        )
        Spacer(Modifier.height(12.dp))
        Button(onClick = onClear) {
            Text("Dismiss")
        }
    }
}
