/*
 * Turns a dotted version into one Int, two decimal places per part; missing or non-numeric parts
 * count as 0, so "2.1" gives 20100.
 */
package com.norrifen.activity.modules.support.util

object VersionCodeParser {
    /** "major.minor.patch" as one comparable number: "2.10.3" gives 21003. */
    fun parse(version: String): Int =
        version.split(".").take(3).map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            .let { it + List(3 - it.size) { 0 } }
            .fold(0) { code, part -> code * 100 + part }
}
