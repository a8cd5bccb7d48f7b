package com.norrifen.activity.features.eshop.data.remote.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** The device or accessory on sale, as the e-shop lists it. */
class SellingProduct(
    val title: String = "",
    val deviceManufacturer: String = "",
    val discount: String = "",
    val startingPriceStr: String = "",
    val effectivePrice: Double = 0.0,
    val imagePath: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SellingProduct> {
        override fun createFromParcel(parcel: Parcel): SellingProduct = Gson().fromJson(parcel.readString(), SellingProduct::class.java)
        override fun newArray(size: Int) = arrayOfNulls<SellingProduct>(size)
    }
}

/** One variation of a product: its option per attribute, stock and price. */
class VariationResponse(
    val id: Int = 0,
    val attributes: List<Attribute> = emptyList(),
    val manageStock: Boolean = false,
    val stockQuantity: Int? = null,
    val eShopPrice: Double = 0.0,
    val image: Image = Image()
) {
    class Attribute(val id: Int = 0, val option: String = "", val hex_option: String = "")
    class Image(val src: String = "")
}

/** The subsidised plans a device can be bought with. */
class SubsidySuccessResponse(val data: Data? = null) {
    class Data(val listOfSubsidy: List<Subsidy>? = null)
    class Subsidy(val id: String = "", val planName: String = "", val termsConditions: String = "")
}
