/*
 * Lists content subscriptions with a name in the chosen language, a formatted price and an
 * unsubscribe button that reports the item's product id.
 */
package com.norrifen.activity.features.services.activesubscription.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.features.services.activesubscription.data.remote.response.ActiveSubscriptionContentResponse.Content

/** The line's content subscriptions, each with its unsubscribe. */
class ActiveSubscriptionContentAdapter(
    private val activity: Activity,
    private val language: Language,
    private val items: MutableList<Content>,
    private val listener: UnsubscribeListener
) : RecyclerView.Adapter<ActiveSubscriptionContentAdapter.Holder>() {

    interface UnsubscribeListener {
        fun onUnsubscribeClicked(productId: String)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Clears and refills the list given to the constructor in place, so any other holder of that
     * list sees the new contents.
     */
    fun updateItems(list: List<Content>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Inflates with the activity's inflater and reuses the active subscription row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(activity.layoutInflater.inflate(R.layout.item_active_subscription, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.txtName).text = if (language == Language.AR) item.nameAr else item.nameEn
        // The price string goes into price_format as given, without parsing.
        view.findViewById<TextView>(R.id.txtDetail).text = activity.getString(R.string.price_format, item.price)
        // The listener is set on every bind, so a recycled row reports its current item.
        view.findViewById<View>(R.id.btnUnsubscribe).setOnClickListener { listener.onUnsubscribeClicked(item.productId) }
    }
}
