/*
 * Splits plans into home and mobile families, with no attached values.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class PlanFamily {
    HOME, MOBILE,
}
