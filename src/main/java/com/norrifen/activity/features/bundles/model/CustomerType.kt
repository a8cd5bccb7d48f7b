package com.norrifen.activity.features.bundles.model

/** Which customers an offer is for. */
enum class CustomerType(val value: String) { ALL("ALL"), POSTPAID("POSTPAID"), PREPAID("PREPAID") }
