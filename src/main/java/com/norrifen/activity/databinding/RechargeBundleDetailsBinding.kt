/*
 * Binds the recharge bundle detail view: title, price, a ListView of benefits and a buy button,
 * all found once at construction.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

class RechargeBundleDetailsBinding(override val root: View) : ViewBinding {
    val titleTV: TextView = root.findViewById(R.id.titleTV)
    val priceTV: TextView = root.findViewById(R.id.priceTV)
    /**
     * A ListView, so the benefits are filled through an adapter that the caller sets.
     */
    val benefitsListView: ListView = root.findViewById(R.id.benefitsListView)
    val buyButton: Button = root.findViewById(R.id.buyButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RechargeBundleDetailsBinding(inflater.inflate(R.layout.recharge_bundle_details, parent, attachToParent))
    }
}
