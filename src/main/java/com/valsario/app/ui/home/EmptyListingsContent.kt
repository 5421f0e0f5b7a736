/*
 * Shows an empty-state column with a decorative icon, a bold title, a hint and a button that sends
 * the user to the post screen. The text is centred horizontally and stacked from the top, inside
 * 24dp padding. The only side effect is the button's navigation through the passed NavController.
 * Nothing is read from state, so the content is always the same whenever it is shown.
 */
package com.valsario.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valsario.app.R
import com.valsario.app.ui.theme.ZdGreen as Green
import com.valsario.app.ui.theme.ZdInk as Ink

/**
 * Empty Listings Content.
 * Shows a friendly message when no listings match the current filters.
 */
@Composable
fun EmptyListingsContent(navController: NavController) {
    // Empty box + CTA to post
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A decorative emoji to make the empty state feel friendly
        Text("🔍", fontSize = 40.sp)
        // The 8dp gap sets the icon apart from the title, while the later 4dp gap keeps the title
        // and hint reading as one block.
        Spacer(Modifier.height(8.dp))

        // Helpful title + description
        Text(
            "No listings match these filters",
            color = Ink,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        // A tighter gap than the icon spacing, so the title and hint are grouped together.
        Spacer(Modifier.height(4.dp))
        // The hint uses a fixed colour literal instead of the themed Ink, so it reads as secondary
        // to the title.
        Text(
            "Try different filters, or post the first listing!",
            color = Color(0xFF6B7280),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        // The larger 12dp gap separates the call to action from the message above it.
        Spacer(Modifier.height(12.dp))

        // The "post" route must match a destination registered in the NavController's graph, or
        // navigate throws IllegalArgumentException. heightIn(min = 44.dp) keeps the touch target
        // at least 44dp tall despite the small label.
        Button(
            onClick = { navController.navigate("post") },
            modifier = Modifier.heightIn(min = 44.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Green,
                contentColor = Color.White
            )
        ) { Text(stringResource(R.string.post_button), fontSize = 13.sp) }
    }
}
