package com.valsario.app.ui.home

/**
 * Price chips: a label and the PostgREST filters on "price" that it sends as one logical group
 * (see [PairJoinFormatter]); an empty list means no price filter.
 */
val PRICE_OPTIONS: List<Pair<String, List<String>>> = listOf(
    "Any price" to emptyList(),
    "Under ₹10 L" to listOf("lt.1000000"),
    "₹10 L – 50 L" to listOf("gte.1000000", "lt.5000000"),
    "₹50 L – 1 Cr" to listOf("gte.5000000", "lt.10000000"),
    "Above ₹1 Cr" to listOf("gte.10000000"),
)
