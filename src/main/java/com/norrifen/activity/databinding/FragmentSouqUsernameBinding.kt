/*
 * Binds a username form: a NeqatyInputField, a confirm button and a cancel view, each resolved
 * when the binding is built.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R
import com.norrifen.activity.features.common.view.NeqatyInputField

class FragmentSouqUsernameBinding(override val root: View) : ViewBinding {
    /**
     * The layout's view must be a NeqatyInputField or a subclass, or the assignment fails with a
     * class cast exception.
     */
    val username: NeqatyInputField = root.findViewById(R.id.username)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val cancelButton: View = root.findViewById(R.id.cancelButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSouqUsernameBinding(inflater.inflate(R.layout.fragment_souq_username, parent, attachToParent))
    }
}
