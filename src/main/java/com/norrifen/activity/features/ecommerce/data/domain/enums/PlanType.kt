/*
 * Names the plan types and parses a string into one, ignoring case.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class PlanType {
    POSTPAID, PREPAID, FLEXPLUS;

    companion object {
        fun getTypeFromString(type: String): PlanType {
            // Any unmatched text, including an empty string, falls through to FLEXPLUS.
            return when {
                type.equals(POSTPAID.name, true) -> POSTPAID
                type.equals(PREPAID.name, true) -> PREPAID
                else -> FLEXPLUS
            }
        }
    }
}
