/*
 * Defines the response bodies of the e-shop's token, cart and plan calls. Every field has a
 * default, so a no-argument instance can serve as EShopRepository's fallback. VariationAttribute
 * is also Parcelable: it writes itself into the Parcel as one Gson JSON string and is read back
 * from that string.
 */
package com.norrifen.activity.features.eshop.fiberConnection.data.remote.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class EShopOAuthResponse(val accessToken: String? = null)

class AddItemResponse(val cartKey: String = "", val count: Int = 0)

class EligibilityCheckSuccessResponse(val mobileNumber: String? = null)

class OtpSuccessResponse(val sent: Boolean = false)

class ValidateOtpSuccessResponse(val valid: Boolean? = null)

/** One attribute of a product (colour, storage ...) with its options, as a row of the variation picker. */
class VariationAttribute(
    val id: Int = 0,
    val name: String = "",
    var position: Int = 0,
    val visible: Boolean? = null,
    val options: List<String>? = null,
    val optionDetails: List<String>? = null
) : Parcelable {
    /**
     * These two are not constructor parameters, but Gson serialises them too, so they survive
     * parcelling.
     */
    var availability: HashMap<String, Boolean> = hashMapOf()
    var isEnabled: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VariationAttribute> {
        override fun createFromParcel(parcel: Parcel): VariationAttribute = Gson().fromJson(parcel.readString(), VariationAttribute::class.java)
        override fun newArray(size: Int) = arrayOfNulls<VariationAttribute>(size)
    }
}
