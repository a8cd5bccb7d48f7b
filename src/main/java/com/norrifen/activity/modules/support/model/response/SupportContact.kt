/*
 * Holds a support contact with its titles and label/value details in English and Arabic, and
 * flattens it into a Parcel and back. writeToParcel writes the six strings first, then each detail
 * list as its size followed by label/value pairs, so createFromParcel must read in exactly that
 * order.
 */
package com.norrifen.activity.modules.support.model.response

import android.os.Parcel
import android.os.Parcelable

/** One way to reach support (type PHONE, EMAIL or URL), with its details in each language. */
data class SupportContact(
    val type: String,
    val titleEn: String,
    val titleAr: String,
    val englishDetails: List<Detail>,
    val arabicDetails: List<Detail>,
    val active: String? = null,
    val minVersion: String? = null,
    val maxVersion: String? = null
) : Parcelable {

    data class Detail(val label: String, val value: String)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        /**
         * Nullable fields go through writeString too, so a null active or version reads back as
         * null.
         */
        listOf(type, titleEn, titleAr, active, minVersion, maxVersion).forEach { parcel.writeString(it) }
        listOf(englishDetails, arabicDetails).forEach { details ->
            parcel.writeInt(details.size)
            details.forEach { parcel.writeString(it.label); parcel.writeString(it.value) }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SupportContact> {
        override fun createFromParcel(parcel: Parcel): SupportContact {
            val strings = List(6) { parcel.readString() }
            // Called twice, so the English list is read before the Arabic one, matching the write
            // order.
            fun details() = List(parcel.readInt()) { Detail(parcel.readString()!!, parcel.readString()!!) }
            return SupportContact(strings[0]!!, strings[1]!!, strings[2]!!, details(), details(), strings[3], strings[4], strings[5])
        }

        override fun newArray(size: Int) = arrayOfNulls<SupportContact>(size)
    }
}
