/*
 * Shows one TextView per support contact, titled in English or Arabic, and passes the tapped
 * contact to the listener.
 */
package com.norrifen.activity.features.support.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.modules.support.model.response.SupportContact

/** The support contacts by title, in the session's language. */
class SupportContactAdapter(
    private val contacts: List<SupportContact>,
    private val isEnglish: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<SupportContactAdapter.Holder>() {

    interface Listener {
        fun onSupportItemClick(supportItem: SupportContact)
    }

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_support_contact, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = contacts[position]
        /**
         * The language is fixed when the adapter is built, so a language change needs a new
         * adapter.
         */
        holder.title.text = if (isEnglish) contact.titleEn else contact.titleAr
        holder.title.setOnClickListener { listener.onSupportItemClick(contact) }
    }

    override fun getItemCount() = contacts.size
}
