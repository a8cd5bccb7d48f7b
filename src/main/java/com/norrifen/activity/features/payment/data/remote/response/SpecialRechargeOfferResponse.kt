package com.norrifen.activity.features.payment.data.remote.response

/** The special recharge offers table, as the catalog's recharge node carries it: columns (headers) with their rows' values. */
class SpecialRechargeOfferResponse(val information: List<Item>?) {
    class Item(val headerID: String, val headerEn: String, val headerAr: String, val valuesList: List<Value>)
    class Value(val rowID: Int, val valueEn: String, val valueAr: String)
}
