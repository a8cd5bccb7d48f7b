/*
 * Offers a new-number or keep-number choice; the default pair and any unknown string both resolve
 * to NEW_NUMBER.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

import com.norrifen.activity.core.extension.empty

enum class NumberOption {
    NEW_NUMBER, KEEP_NUMBER;

    companion object {
        fun defaultOption() =
            Pair(NEW_NUMBER, String.empty())

        fun getOption(option: String): NumberOption {
            // Case-sensitive, so "keep_number" gives NEW_NUMBER.
            return entries.firstOrNull { it.name == option } ?: NEW_NUMBER
        }
    }
}
