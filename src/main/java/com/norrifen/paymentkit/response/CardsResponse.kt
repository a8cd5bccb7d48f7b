package com.norrifen.paymentkit.response

import android.os.Parcel
import android.os.Parcelable

/** The customer's saved cards. */
class CardsResponse(val cards: ArrayList<Card>?) {

    data class Card(
        val maskedCC: String?,
        val expirationDate: String,
        val cardType: String,
        val isDefaultCC: Boolean,
        val cardId: String = ""
    ) : Parcelable {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(maskedCC); out.writeString(expirationDate); out.writeString(cardType)
            out.writeInt(if (isDefaultCC) 1 else 0); out.writeString(cardId)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Card> {
            override fun createFromParcel(p: Parcel) =
                Card(p.readString(), p.readString() ?: "", p.readString() ?: "", p.readInt() == 1, p.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<Card>(size)
        }
    }
}

/** A payment opened at the backend, and its card-gateway session. */
class PaymentInitResponse(val refId: String?, val sessionId: String?)

/** The card gateway's answer: the issuing bank's 3-D Secure page. */
class GatewayResponse(val html: String?)

/** A confirmed payment. */
class ConfirmResponse(val refId: String?, val amount: Double?, val maskedCC: String?)
