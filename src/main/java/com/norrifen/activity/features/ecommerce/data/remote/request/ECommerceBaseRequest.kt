/*
 * Shared base for e-commerce request bodies that Gson serializes to JSON.
 */
package com.norrifen.activity.features.ecommerce.data.remote.request

import com.google.gson.annotations.SerializedName

/**
 * Subclasses inherit journeyName, which is sent under the JSON key JourneyName.
 */
abstract class ECommerceBaseRequest(
    @SerializedName("JourneyName")
    var journeyName: String = "",

)
