/*
 * Draws a horizontally scrollable row of pill buttons, one per PRICE_OPTIONS entry, and stores the
 * tapped entry's index in the shared priceIdx state while resetting page. Both states come from
 * the caller, so any code reading them recomposes after a tap, and each button's selected look is
 * recomputed from priceIdx.
 */
package com.valsario.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valsario.app.ui.theme.ZdGreen as Green
import com.valsario.app.ui.theme.ZdInk as Ink

/**
 * Holds no state of its own; it only reads and writes the two MutableState objects handed in.
 */
internal class PriceOptionsRow(
    private val priceIdx: MutableState<Int>,
    private val page: MutableState<Int>,
) {
    @Composable
    fun LazyItemScope.PriceOptions() {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Selection is by position, so reordering PRICE_OPTIONS changes which entry a stored
            // priceIdx points to, and an index outside the range leaves every button unselected.
            PRICE_OPTIONS.forEachIndexed { i, (label, _) ->
                val selected = priceIdx.value == i
                Button(
                    // Picking a price range restarts paging from the first page.
                    onClick = { priceIdx.value = i; page.value = 1 },
                    modifier = Modifier.heightIn(min = 44.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (selected) Green else Color.White, contentColor = if (selected) Color.White else Ink),
                    border = if (selected) null else BorderStroke(1.dp, Color(0xFFD1D5DB)),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) { Text(label) }
            }
        }
    }
}
