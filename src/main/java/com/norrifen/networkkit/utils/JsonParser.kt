/*
 * Holds one Gson instance, with default settings, shared by all callers.
 */
package com.norrifen.networkkit.utils

import com.google.gson.Gson

object JsonParser {
    val gson: Gson = Gson()
}
