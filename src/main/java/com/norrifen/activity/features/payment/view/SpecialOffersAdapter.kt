/*
 * Binds recharge offer entries into three-column rows: index 0 is the header row, drawn bold and
 * not clickable. Tapping any other row copies the first number in its range text into the amount
 * field found in the same window.
 */
package com.norrifen.activity.features.payment.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.features.payment.data.remote.response.SpecialRechargeTransformedResponse

/** The special recharge offers table: the first entry holds the column headers; picking a row puts its amount in the amount field. */
class SpecialOffersAdapter(private val list: ArrayList<SpecialRechargeTransformedResponse>) : RecyclerView.Adapter<SpecialOffersAdapter.Holder>() {

    /**
     * Looks up the three column views once per holder, so binding only sets text and style.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val range: TextView = view.findViewById(R.id.txtRange)
        val bonus: TextView = view.findViewById(R.id.txtBonus)
        val validity: TextView = view.findViewById(R.id.txtValidity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_special_offer, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.range.text = item.rangeText
        holder.bonus.text = item.bonusValue
        holder.validity.text = item.bonusValidity
        // Style is set on every bind because holders are recycled: a header holder reused for a
        // data row would otherwise stay bold.
        val style = if (position == 0) Typeface.BOLD else Typeface.NORMAL
        listOf(holder.range, holder.bonus, holder.validity).forEach { it.setTypeface(null, style) }
        // The header gets a null listener so a recycled holder does not keep a data row's click.
        holder.itemView.setOnClickListener(if (position == 0) null else View.OnClickListener {
            // Takes the first run of digits, so a range text of "100 - 499" gives "100". With no
            // digits the click does nothing.
            val amount = Regex("\\d+").find(item.rangeText)?.value ?: return@OnClickListener
            it.rootView.findViewById<EditText>(R.id.mAmount_et)?.setText(amount)
        })
    }
}
