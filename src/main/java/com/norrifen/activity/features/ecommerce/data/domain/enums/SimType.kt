/*
 * Marks which SIM kinds apply: physical, eSIM, or both.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class SimType {
    SIM, ESIM, BOTH
}
