/*
 * Draws a full-width row with a Prev button, a page label and a Next button spread to the edges.
 * The caller passes the current page as safePage, the page count, and a MutableState that the
 * buttons write to. The row never reads page.value, only writes safePage ± 1 into it. The label
 * and the enabled states therefore change only once the caller derives a new safePage from that
 * state on recomposition.
 */
package com.valsario.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valsario.app.R
import com.valsario.app.ui.theme.ZdInk as Ink

/**
 * Pagination Row component.
 * Shows Prev/Next buttons with page indicator.
 */
@Composable
fun PaginationRow(safePage: Int, totalPages: Int, page: MutableState<Int>) {
    // Pagination: prev / page / next
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Enabled only while safePage > 1. The same check inside onClick also guards the write, so
        // this button never sets a page below 1. For example, from page 3 a tap writes 2, and on
        // page 1 the button is disabled.
        Button(
            onClick = { if (safePage > 1) page.value = safePage - 1 },
            modifier = Modifier.heightIn(min = 44.dp),
            enabled = safePage > 1,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Ink,
                disabledContainerColor = Color(0xFFF3F4F6),
                disabledContentColor = Color(0xFF9CA3AF)
            ),
            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFD1D5DB))
        ) { Text(stringResource(R.string.prev), fontSize = 13.sp) }

        // The label shows safePage rather than page.value, so the number shown always matches the
        // bounds the buttons check against.
        Text(
            "Page $safePage of $totalPages",
            color = Color(0xFF6B7280),
            fontSize = 14.sp
        )

        // Mirrors Prev. With totalPages 5, a tap from page 4 writes 5, and on page 5 the button is
        // disabled. If totalPages is 0 or less, it stays disabled for any safePage of 1 or more.
        Button(
            onClick = { if (safePage < totalPages) page.value = safePage + 1 },
            modifier = Modifier.heightIn(min = 44.dp),
            enabled = safePage < totalPages,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Ink,
                disabledContainerColor = Color(0xFFF3F4F6),
                disabledContentColor = Color(0xFF9CA3AF)
            ),
            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFD1D5DB))
        ) { Text(stringResource(R.string.next), fontSize = 13.sp) }
    }
}
