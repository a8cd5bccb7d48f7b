/*
 * Holds a status code and message that Gson fills from the "statusCode" and "statusMessage" JSON
 * keys, and lets the pair travel between Android components as a Parcelable. writeToParcel writes
 * the code and then the message, and CREATOR reads them back in that same order.
 */
package com.norrifen.activity.features.oauth2.data.remote.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("statusCode")
    val statusCode: String = "MBE_-001",
    @SerializedName("statusMessage")
    val statusMessage: String = "Failure"
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statusCode)
        parcel.writeString(statusMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Status> {
        override fun createFromParcel(parcel: Parcel): Status {
            // The reads must follow the order used in writeToParcel, code first; the !! throws a
            // NullPointerException if either string read back is null.
            return Status(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Status?> {
            return arrayOfNulls(size)
        }
    }
}
