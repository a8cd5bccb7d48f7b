/*
 * Shows a vertical list of attribute rows, each holding its own horizontal option list built by a
 * nested adapter. Clicks leave through listeners: an option click reports the option's index and
 * the attribute's position field, and the details link reports the row's bound position. Whether
 * an option can be picked depends both on the attribute's isEnabled flag and on its entry in the
 * availability map.
 */
package com.norrifen.activity.features.phoneaccessories.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.VariationAttribute

/** One row per attribute: its name, its options (each usable when the row is enabled and the option available) and a details link. */
class ProductVariationAdapter(
    private val attributes: ArrayList<VariationAttribute>,
    private val optionListener: VariationOptionListener,
    private val detailsListener: VariationOptionsAdapter.VariationDetailsListener
) : RecyclerView.Adapter<ProductVariationAdapter.Row>() {

    interface VariationOptionListener {
        fun onVariationOptionSelected(view: View, selectedIndex: Int, attributeIndex: Int)
    }

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvAttributeName)
        val details: TextView = view.findViewById(R.id.tvAttributeDetails)
        val options: RecyclerView = view.findViewById(R.id.rvOptions)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_product_variation, parent, false))

    override fun getItemCount() = attributes.size

    override fun onBindViewHolder(holder: Row, position: Int) {
        val attribute = attributes[position]
        holder.name.text = attribute.name
        // Dimming the name only marks the row; its options are disabled separately in
        // VariationOptionsAdapter.
        holder.name.alpha = if (attribute.isEnabled) 1f else 0.4f
        // The details link shows only when the attribute has option details.
        holder.details.visibility = if (attribute.optionDetails.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Reports the position captured at bind time.
        holder.details.setOnClickListener { detailsListener.onVariationDetailsRequested(it, position) }
        // A new layout manager and option adapter are made on every bind, so a recycled row always
        // shows the options of the attribute now bound to it.
        holder.options.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
        // Reports attribute.position, not the row position, so the listener gets the attribute's
        // own index even if the two differ.
        holder.options.adapter = VariationOptionsAdapter(attribute) { view, index -> optionListener.onVariationOptionSelected(view, index, attribute.position) }
    }
}

/** The options of one attribute; an option is clickable only when its row is enabled and it is in stock. */
class VariationOptionsAdapter(
    private val attribute: VariationAttribute,
    private val onSelected: (View, Int) -> Unit
) : RecyclerView.Adapter<VariationOptionsAdapter.Option>() {

    interface VariationDetailsListener {
        fun onVariationDetailsRequested(view: View, position: Int)
    }

    /**
     * The option layout's root must be a TextView, as onCreateViewHolder casts it.
     */
    class Option(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Option(LayoutInflater.from(parent.context).inflate(R.layout.item_variation_option, parent, false) as TextView)

    /**
     * Null options give zero items, so the !! below is reached only when options exist.
     */
    override fun getItemCount() = attribute.options?.size ?: 0

    override fun onBindViewHolder(holder: Option, position: Int) {
        val option = attribute.options!![position]
        holder.text.text = option
        // An option missing from availability, or mapped to false, is disabled, and a disabled
        // view does not deliver clicks.
        holder.text.isEnabled = attribute.isEnabled && attribute.availability[option] == true
        holder.text.alpha = if (holder.text.isEnabled) 1f else 0.4f
        holder.text.setOnClickListener { view ->
            view.isSelected = true
            // adapterPosition is read at click time, so it gives the holder's current index.
            onSelected(view, holder.adapterPosition)
        }
    }
}
