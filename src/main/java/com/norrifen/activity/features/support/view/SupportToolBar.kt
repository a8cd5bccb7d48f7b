/*
 * Compound toolbar view that inflates its own layout. Callers set its title, back action and
 * right-hand action.
 */
package com.norrifen.activity.features.support.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.show

/** The screens' toolbar: back, title and an optional right action. */
class SupportToolBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface ToolbarListener {
        fun onRightActionPressed()
    }

    init {
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.support_toolbar, this, true)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    fun setBackListener(listener: () -> Unit) {
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { listener() }
    }

    fun setRightAction(iconRes: Int, listener: ToolbarListener) {
        findViewById<ImageView>(R.id.toolbarRightAction).apply {
            setImageResource(iconRes)
            setOnClickListener { listener.onRightActionPressed() }
            // The right action is shown only once it has been set; until then its visibility is
            // whatever the layout gives it.
            show()
        }
    }
}
