/*
 * Lists benefit items in the platform's two-line list row, with the title in the first line and
 * the description in the second.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.norrifen.activity.features.shop.data.BenefitItem

/** A bundle's benefits: title over description. */
class BenefitAdapter(context: Context?, items: List<BenefitItem>) :
    ArrayAdapter<BenefitItem>(context!!, android.R.layout.simple_list_item_2, android.R.id.text1, items) {

    /**
     * The superclass inflates or reuses the row and fills text1 from toString. Both lines are then
     * overwritten, and a null item leaves them empty.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        view.findViewById<TextView>(android.R.id.text1).text = getItem(position)?.title
        view.findViewById<TextView>(android.R.id.text2).text = getItem(position)?.description
        return view
    }
}
