/*
 * Ranks vanity tiers, each with a lowercase string; GOLD uses "golden".
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class VanityStatus(val type : String) {
    PLATINUM("platinum"),
    GOLD("golden"),
    SILVER("silver"),
    BRONZE("bronze")
}
