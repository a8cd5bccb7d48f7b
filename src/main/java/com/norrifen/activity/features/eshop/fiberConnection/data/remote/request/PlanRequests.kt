package com.norrifen.activity.features.eshop.fiberConnection.data.remote.request

import com.google.gson.JsonObject

/** Whether a number may take the plan (offer) with the chosen device variation. */
class PlanCheckRequest(val mobileNumber: String, val offerId: Int, val productId: Int, val variationId: Int, val cartKey: String)

/** Sends the SMS code that confirms the plan to the eligible number. */
class PlanSubmitRequest(val offerId: Int, val mobileNumber: String, val productId: Int)

class ValidateOtpRequest(val offerId: Int, val otp: Int, val mobileNumber: String, val productId: Int)

/** A cart line: the device variation and quantity, with the plan's metadata and offer when bought with a plan. */
class PlanCheckSheetData(
    val productId: String,
    val quantity: Int,
    val variationId: String,
    val meta: JsonObject?,
    val offer: JsonObject? = null
)

/** The plan's metadata and offer for the cart, given once the number is confirmed. */
class ItemMetaResponse(val meta: JsonObject? = null, val offer: JsonObject? = null)
