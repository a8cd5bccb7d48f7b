/*
 * Binds SearchItem rows into one shared item layout and styles each by its style field. It keeps
 * the caller's mutable list as given, so the caller must notify the adapter after changing it. The
 * activity supplies the inflater and the colours.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchItem

/** The search list's rows: headers (style 0) in bold with their button, "show all" (5) as a link, items otherwise. */
class SearchAdapter(private val activity: FragmentActivity, private val fragment: SearchFragment, val items: MutableList<SearchItem>) :
    RecyclerView.Adapter<SearchAdapter.Holder>() {

    /**
     * Looks up the three views once per inflated row and reuses them on every later bind.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.searchItemIcon)
        val title: TextView = view.findViewById(R.id.searchItemTitle)
        val button: TextView = view.findViewById(R.id.searchItemButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_search, parent, false))

    override fun getItemCount() = items.size

    /**
     * Both branches of every property are set, because a recycled holder keeps the previous row's
     * icon, button and colour. Style 0 is bold. Style 5 uses the accent colour. Every other style
     * is normal text in the primary colour.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.title.setTypeface(null, if (item.style == 0) Typeface.BOLD else Typeface.NORMAL)
        holder.title.setTextColor(ContextCompat.getColor(activity, if (item.style == 5) R.color.colorAccent else R.color.textPrimary))
        // An icon of 0 means no icon, and the view is hidden.
        if (item.icon != 0) holder.icon.apply { setImageResource(item.icon); show() } else holder.icon.hide()
        if (item.viewAll) holder.button.apply { text = item.textViewAllButton; show() } else holder.button.hide()
        // The button always gets the item's click, so a header's view-all button works even though
        // the header row itself does not.
        holder.button.setOnClickListener(item.click)
        // Header rows get a null listener, so tapping them does nothing. Other rows use
        // item.click, which may itself be null.
        holder.itemView.setOnClickListener(if (item.style == 0) null else item.click)
    }
}
