/*
 * Holds the line's value-added services. Each ActiveServices is written to a Parcel as its three
 * strings only. Its submans list is attached afterwards and is lost in a parcel round trip.
 */
package response

import android.os.Parcel
import android.os.Parcelable

/** The line's value-added services. */
class ActiveSubscriptionServiceResponse(val services: List<ActiveServices>? = null) {

    /** A value-added service and the line's subscriptions to it (attached from the subman list). */
    class ActiveServices(val id: String = "", val nameEn: String = "", val nameAr: String = "") : Parcelable {
        /**
         * Not written to the parcel, so a copy read back from one starts with an empty list.
         */
        @Transient var submans: List<SubmanListResponse.ActiveSubman> = emptyList()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order of id, nameEn then nameAr must match the reads in createFromParcel.
            parcel.writeString(id); parcel.writeString(nameEn); parcel.writeString(nameAr)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ActiveServices> {
            /**
             * Each string is read back in the order it was written, and a null read becomes empty.
             */
            override fun createFromParcel(parcel: Parcel) =
                ActiveServices(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<ActiveServices>(size)
        }
    }
}
