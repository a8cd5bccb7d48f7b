package com.norrifen.activity.features.payment.data.remote.response

/** One row of the special recharge offers: the amount range, its bonus and the bonus validity. */
class SpecialRechargeTransformedResponse(val id: Int, var rangeText: String, var bonusValue: String, var bonusValidity: String)
