package com.norrifen.activity.features.shop.shopleveltwo.view

/** Catalog nodes of the recharge services. */
enum class RechargeNodeId(val id: String) {
    RECHARGE_SERVICES_PREPAID1("RECHARGE_SERVICES_PREPAID1")
}
