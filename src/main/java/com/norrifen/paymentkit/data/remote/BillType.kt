package com.norrifen.paymentkit.data.remote

/**
 * BillType defines the type of bill of the given user (eg. prepaid, postpaid).
 *
 * @property type The type of bill of the given user.
 */
enum class BillType(val type: String) {
    /**
     * Each type string differs from its constant name, so compare against type.
     */
    PREPAID("Prepaid Plan"),
    POSTPAID("Postpaid Plan")
}
