/*
 * Inflates a balance card layout into this LinearLayout and fills it from XML attributes. The
 * amount string goes to the primary label, and the cardType integer picks the title text. When
 * attrs is null nothing is read, and both labels keep whatever the layout gives them.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds

class CustomBalanceCard(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private var cardType: Int = 0

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflate the layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below can find them.
        inflater.inflate(R.layout.custom_balance_card, this, true)

        // Parse attributes
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CustomBalanceCard)
            // A missing amount attribute gives an empty label.
            val amount = typedArray.getString(R.styleable.CustomBalanceCard_amount) ?: ""
            val textView = findViewById<AppCompatTextView>(ViewIds.txtLabelPrimary)
            textView.text = amount // Update the TextView with the text
            // Falls back to 0 when the attribute is absent.
            cardType = typedArray.getInt(R.styleable.CustomBalanceCard_cardType, 0)
            setCardType(cardType)
            // Recycled only after every read; the TypedArray must not be used afterwards.
            typedArray.recycle()
        }
    }

    private fun setCardType(type: Int) {
        // Every type, 0 through 3 and any other value, resolves to the same string resource.
        val labelText = when (type) {
            0 -> context.getString(R.string.your_current_balance)
            1 -> context.getString(R.string.your_current_balance)
            2 -> context.getString(R.string.your_current_balance)
            3 -> context.getString(R.string.your_current_balance)
            else -> context.getString(R.string.your_current_balance)
        }
        val labelTextView = findViewById<AppCompatTextView>(ViewIds.tvTitle)
        labelTextView.text = labelText
    }
}
