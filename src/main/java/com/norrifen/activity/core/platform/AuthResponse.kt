package com.norrifen.activity.core.platform

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The backend's answer to a sign-in step: the tokens and line once signed in, or the quick-access
 * session (sessionId and reference) that an SMS code confirms.
 */
class AuthResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val tokenType: String? = null,
    val msisdn: String? = null,
    val lineType: String? = null,
    val lineCategory: String? = null,
    val quickAccess: QuickAccess? = null,
    val customerId: String? = null,
    val name: String? = null
) : Parcelable {

    class QuickAccess(val sessionId: String? = null, val reference: String? = null)

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AuthResponse> {
        override fun createFromParcel(parcel: Parcel): AuthResponse = Gson().fromJson(parcel.readString(), AuthResponse::class.java)
        override fun newArray(size: Int): Array<AuthResponse?> = arrayOfNulls(size)
    }
}
