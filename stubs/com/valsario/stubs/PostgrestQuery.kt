// Part of the Supabase stand-in: applies a PostgREST query string (column filters eq, gt, gte, lt,
// lte; and=(…) / or=(…) groups, nested) to the rows of a table. The app sorts on its side.
package com.valsario.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class PostgrestQuery(private val params: List<Pair<String, String>>) {
    private sealed interface Cond { fun test(row: JsonObject): Boolean }

    private class Compare(val column: String, val op: String, val value: String) : Cond {
        override fun test(row: JsonObject): Boolean {
            val cell = (row[column] as? JsonPrimitive)?.takeIf { it.contentOrNull != null } ?: return false
            val c = compare(cell.content, value)
            // Only these five operators are known; neq, in, is, like and PostgREST's other
            // operators throw here, which gives a 400 reply.
            return when (op) {
                "eq" -> c == 0
                "gt" -> c > 0
                "gte" -> c >= 0
                "lt" -> c < 0
                "lte" -> c <= 0
                else -> throw IllegalArgumentException("Unsupported operator: $op")
            }
        }
    }

    private class Group(val all: Boolean, val parts: List<Cond>) : Cond {
        override fun test(row: JsonObject) = if (all) parts.all { it.test(row) } else parts.any { it.test(row) }
    }

    fun apply(rows: List<JsonObject>): List<JsonObject> {
        // select, limit and offset are dropped, so every matching row comes back whole and
        // unpaged, unlike PostgREST, which applies the column list and the page bounds.
        val conds = params.filter { it.first !in setOf("select", "limit", "offset") }.map { (key, value) ->
            when (key) {
                "and", "or" -> group(key, value)
                else -> term("$key.$value")
            }
        }
        return rows.filter { row -> conds.all { it.test(row) } }
    }

    /** "and" + "(a.gte.1,or(b.eq.x,c.lt.2))". */
    private fun group(op: String, body: String): Cond =
        Group(op == "and", splitTop(body.removePrefix("(").removeSuffix(")")).map(::term))

    private fun term(text: String): Cond {
        val m = Regex("^(and|or)\\((.*)\\)$").matchEntire(text)
        if (m != null) return group(m.groupValues[1], m.groupValues[2])
        val parts = text.split(".", limit = 3)
        require(parts.size == 3) { "Bad filter: $text" }
        return Compare(parts[0], parts[1], parts[2])
    }

    /** Splits on the commas that are not inside parentheses. */
    private fun splitTop(s: String): List<String> {
        val out = mutableListOf<String>()
        var depth = 0
        var start = 0
        s.forEachIndexed { i, ch ->
            when (ch) {
                '(' -> depth++
                ')' -> depth--
                ',' -> if (depth == 0) { out += s.substring(start, i); start = i + 1 }
            }
        }
        return out + s.substring(start)
    }

    companion object {
        /** Numbers compare as numbers, everything else as text. */
        private fun compare(a: String, b: String): Int {
            val x = a.toDoubleOrNull()
            val y = b.toDoubleOrNull()
            return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
        }
    }
}
