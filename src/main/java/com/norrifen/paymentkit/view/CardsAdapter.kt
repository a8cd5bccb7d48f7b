/*
 * Shows each card as one text row with its brand icon and highlights the selected saved card. A
 * tap on a saved card moves the selection, redraws every row and tells the listener; the
 * "NEW_CARD" entry is reported too but leaves the selection unchanged.
 */
package com.norrifen.paymentkit.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.paymentkit.R
import com.norrifen.paymentkit.response.CardsResponse

/** The saved cards, and the entry for a new card, to choose from. */
internal class CardsAdapter(
    private val activity: FragmentActivity,
    private val cards: ArrayList<CardsResponse.Card>,
    private var selectedCardId: String,
    private val listener: OnCardSelectedListener
) : RecyclerView.Adapter<CardsAdapter.Holder>() {

    interface OnCardSelectedListener {
        fun onCardSelected(card: CardsResponse.Card)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_saved_card, parent, false) as TextView)

    override fun getItemCount() = cards.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val card = cards[position]
        val isNew = card.cardType == "NEW_CARD"
        holder.text.text = if (isNew) activity.getString(R.string.payment_new_card) else "${card.maskedCC}   ${card.expirationDate}"
        holder.text.setCompoundDrawablesWithIntrinsicBounds(icon(card.cardType), 0, 0, 0)
        // Only a saved card whose id matches gets the highlight; every other row is reset to no
        // colour, because a recycled holder may still carry an old highlight.
        holder.text.setBackgroundColor(if (!isNew && card.cardId == selectedCardId) 0x335B2C83 else 0)
        holder.text.setOnClickListener {
            if (!isNew) selectedCardId = card.cardId
            notifyDataSetChanged()
            listener.onCardSelected(card)
        }
    }

    /**
     * Matched case-insensitively, so "visa" gets ic_visa; unknown types get the default icon.
     */
    private fun icon(type: String) = when (type.uppercase()) {
        "MADA" -> R.drawable.ic_mada
        "VISA" -> R.drawable.ic_visa
        "MASTERCARD" -> R.drawable.ic_mastercard
        else -> R.drawable.ic_card_default
    }
}
