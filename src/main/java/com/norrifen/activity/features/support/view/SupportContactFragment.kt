/*
 * Shows one support contact passed in the fragment arguments and lists its details in the current
 * language. Each row shows a label above its value. Tapping a row opens an e-mail draft for EMAIL
 * contacts and the dialer for any other type, and shows an error message if no app can handle it.
 */
package com.norrifen.activity.features.support.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.support.data.SupportLinkType
import com.norrifen.activity.modules.support.model.response.SupportContact

/** A phone or e-mail contact's details; tapping one opens the dial or mail app. */
class SupportContactFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_support_contact

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The contact must be supplied under "supportContacts"; without it, the fragment throws
        // here.
        val contact = requireArguments().getParcelable<SupportContact>("supportContacts")!!
        view.findViewById<TextView>(R.id.contactTitle).text = if (isEnglish()) contact.titleEn else contact.titleAr
        val list = view.findViewById<LinearLayout>(R.id.contactDetails)
        for (detail in if (isEnglish()) contact.englishDetails else contact.arabicDetails) {
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_support_contact, list, false) as TextView
            row.text = "${detail.label}\n${detail.value}"
            row.setOnClickListener { open(contact.type, detail.value) }
            list.addView(row)
        }
    }

    private fun open(type: String, value: String) {
        // The type is compared with the enum's name, so only the exact string "EMAIL" sends mail.
        // ACTION_DIAL opens the dialer without placing a call.
        val intent = if (type == SupportLinkType.EMAIL.name) Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$value"))
        else Intent(Intent.ACTION_DIAL, Uri.parse("tel:$value"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showErrorMessage(getString(R.string.no_app_found))
        }
    }
}
