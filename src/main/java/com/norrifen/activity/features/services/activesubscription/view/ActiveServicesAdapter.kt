/*
 * Flattens services into one row for each pair of a service and one of its submans. A service with
 * three submans gives three rows, and one with none gives no row. Rows are built in the
 * constructor and again in submitItems, which clears the pending flag first so the new items are
 * used.
 */
package com.norrifen.activity.features.services.activesubscription.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.Language
import response.ActiveSubscriptionServiceResponse.ActiveServices
import response.SubmanListResponse.ActiveSubman

/**
 * One row per subscription of each service. While [pendingSubmans] the rows wait for submitItems;
 * [readOnly] rows offer no unsubscribe.
 */
class ActiveServicesAdapter(
    private val language: Language,
    private val phoneNumber: String,
    items: List<ActiveServices>,
    private val listener: Listener,
    private var pendingSubmans: Boolean,
    private val readOnly: Boolean
) : RecyclerView.Adapter<ActiveServicesAdapter.Holder>() {

    interface Listener {
        fun onUnsubscribe(mdmId: String)
        fun onItemClick(item: ActiveServices, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Built at construction; while pendingSubmans is true the list starts empty whatever items
     * hold.
     */
    private var rows: List<Pair<ActiveServices, ActiveSubman>> = rowsOf(items)

    private fun rowsOf(items: List<ActiveServices>) =
        if (pendingSubmans) emptyList() else items.flatMap { service -> service.submans.map { service to it } }

    fun submitItems(items: List<ActiveServices>) {
        // Must be cleared before rowsOf runs, or rowsOf would return an empty list again.
        pendingSubmans = false
        rows = rowsOf(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_active_subscription, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (service, subman) = rows[position]
        val view = holder.itemView
        // Arabic shows nameAr; any other language shows nameEn.
        view.findViewById<TextView>(R.id.txtName).text = if (language == Language.AR) service.nameAr else service.nameEn
        // Fills active_since with the phone number and the subman's start date.
        view.findViewById<TextView>(R.id.txtDetail).text = view.context.getString(R.string.active_since, phoneNumber, subman.startDate)
        val unsubscribe = view.findViewById<View>(R.id.btnUnsubscribe)
        unsubscribe.visibility = if (readOnly) View.GONE else View.VISIBLE
        // Reports the subman's mdmId, so each row unsubscribes its own subscription rather than
        // the whole service.
        unsubscribe.setOnClickListener { listener.onUnsubscribe(subman.mdmId) }
        // adapterPosition is read at click time and indexes the flattened rows, not the services
        // list.
        view.setOnClickListener { listener.onItemClick(service, holder.adapterPosition) }
    }
}
