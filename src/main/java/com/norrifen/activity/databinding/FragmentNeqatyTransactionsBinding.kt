/*
 * Binds a transactions fragment's container and expiry text, looked up by id as soon as the
 * binding is built.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

class FragmentNeqatyTransactionsBinding(override val root: View) : ViewBinding {
    val container: View = root.findViewById(R.id.container)
    val expiryText: TextView = root.findViewById(R.id.expiryText)

    companion object {
        // Hands attachToParent to the inflater unchanged, so root is the parent when attaching.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentNeqatyTransactionsBinding(inflater.inflate(R.layout.fragment_neqaty_transactions, parent, attachToParent))
    }
}
