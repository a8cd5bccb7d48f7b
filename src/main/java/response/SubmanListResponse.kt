/*
 * Holds the line's subscriptions. Each ActiveSubman goes through a Parcel as mdmId, serviceId and
 * startDate, written and read back in that same order.
 */
package response

import android.os.Parcel
import android.os.Parcelable

/** The line's subscriptions (each with its id for unsubscribing) to value-added services. */
class SubmanListResponse(val submans: List<ActiveSubman>? = null) {

    /**
     * serviceId ties a subscription to a service, and mdmId is the id kept for unsubscribing.
     */
    class ActiveSubman(val mdmId: String = "", val serviceId: String = "", val startDate: String = "") : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mdmId); parcel.writeString(serviceId); parcel.writeString(startDate)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ActiveSubman> {
            /**
             * Reads the strings in writeToParcel's order, and a null read becomes empty.
             */
            override fun createFromParcel(parcel: Parcel) =
                ActiveSubman(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<ActiveSubman>(size)
        }
    }
}
