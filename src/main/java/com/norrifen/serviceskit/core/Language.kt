/*
 * Enumerates the two language constants, ar and en.
 */
package com.norrifen.serviceskit.core

internal enum class Language {
    ar, en
}
