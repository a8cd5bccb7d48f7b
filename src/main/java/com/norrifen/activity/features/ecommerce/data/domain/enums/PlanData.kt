/*
 * Holds an optional label with its current and previous value, all nullable.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

data class PlanData(
    val label: String? = null,
    val value: String? = null,
    val oldValue: String? = null

)
