/*
 * Names the two data plan kinds, each with a lowercase hyphenated plan name.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class DataPlanType(val planName:String) {
    PREPAID("data-prepaid"),
    POSTPAID("data-postpaid")
}
