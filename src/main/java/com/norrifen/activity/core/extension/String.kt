/*
 * Adds String.empty(), which returns an empty string through the String companion.
 */
package com.norrifen.activity.core.extension

fun String.Companion.empty() = ""
