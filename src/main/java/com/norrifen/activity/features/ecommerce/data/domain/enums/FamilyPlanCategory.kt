/*
 * Labels a family plan line as main, supplementary or unknown, parsed from its type string.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class FamilyPlanCategory(val type: String) {
    MAIN("master-line"),
    SUPPLEMENTARY("supplementary-line"),
    UNKNOWN("");

    companion object {
        fun getFamilyPlanCategory(value: String?): FamilyPlanCategory {
            if (value.isNullOrEmpty()) {
                return UNKNOWN
            }
            // The match is exact and case-sensitive, so "Master-line" gives UNKNOWN.
            return entries.firstOrNull { it.type == value } ?: UNKNOWN
        }
    }
}
