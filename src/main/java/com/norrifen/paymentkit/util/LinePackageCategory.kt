package com.norrifen.paymentkit.util

/**
 * Categories of line packages.
 */
enum class LinePackageCategory(val category: String) {
    GSM("GSM"),
    CONNECT("Connect"),
    LTE("LTE"),
    UNKNOWN("UNKNOWN"),
    FTTH("FTTH"),
    ALL("ALL");

    companion object {
        /**
         * Retrieves a [LinePackageCategory] instance by its category.
         *
         * @param category The category of the line package.
         * @return The corresponding [LinePackageCategory], or [UNKNOWN] if not found.
         */
        fun findByCategory(category: String?): LinePackageCategory {
            // Matching is exact and case-sensitive. Null, empty or unrecognised input yields
            // UNKNOWN, so callers never get null.
            return values().firstOrNull { it.category == category } ?: UNKNOWN
        }
    }
}
