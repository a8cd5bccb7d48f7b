/*
 * Wraps a RoundButton from an inflated layout together with price labels in one compound view.
 * Clicks, enabling, and the start and revert of the button's morph animation are passed to the
 * inner button. Animation-end events come back through a private listener and are relayed to an
 * optional MorphingListener. The price labels are shown or hidden depending on whether a price is
 * given.
 */
package com.norrifen.paymentkit.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.marozzi.roundbutton.RoundButton
import com.norrifen.paymentkit.R

class PaymentMorphButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Never cleared, because the children are inflated once in init and live as long as this
     * layout.
     */
    val viewCache = mutableMapOf<Int, View>()

    init {
        init(context, attrs)
    }


    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        // Attaching to this view puts btPay and the labels under this LinearLayout, so
        // findViewById on itself finds them.
        layoutInflater.inflate(R.layout.payment_morph_button, this, true)



    }


    /**
     * Subclasses must handle the end of a revert; the end of a morph is optional.
     */
    abstract class MorphingListener {
        // No-op
        open fun onMorphingEnd() {}

        abstract fun onRevertMorphingEnd()
    }


    var onMorphingListener: MorphingListener? = null


    /**
     * Only the two animation-end callbacks are forwarded to onMorphingListener; the other events
     * are only logged.
     */
    private val buttonAnimationListener: RoundButton.ButtonAnimationListener = object : RoundButton.ButtonAnimationListener {
        override fun onShowResultState() {
            Log.d("'PaymentMorphButton", "onShowResultState")
        }

        override fun onApplyMorphingEnd() {
            Log.d("PaymentMorphButton", "onApplyMorphingEnd")
            onMorphingListener?.onMorphingEnd()
        }

        override fun onRevertMorphingEnd() {
            Log.d("PaymentMorphButton", "onRevertMorphingEnd")
            onMorphingListener?.onRevertMorphingEnd()
        }

        override fun onShowProgress() {
            Log.d("'PaymentMorphButton", "onShowProgress")
        }

    }

    /**
     * The listener goes to the inner button, not this container. The animation listener is
     * attached only for a non-null l, so morph events reach onMorphingListener only after a click
     * listener has been set.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        (findCachedView(R.id.btPay) as RoundButton).setOnClickListener(l)
        if (l != null) {
            (findCachedView(R.id.btPay) as RoundButton).setButtonAnimationListener(buttonAnimationListener)
        }
    }

    /**
     * A non-null price is written to tvSAR and all three labels are shown. For null they become
     * INVISIBLE, which keeps their space so the layout does not shift.
     */
    fun setPriceTag(price: String?) {
        price?.apply {
            (findCachedView(R.id.tvSAR) as AppCompatTextView).text = price
            (findCachedView(R.id.ivCurrency) as AppCompatTextView).visibility = View.VISIBLE
            (findCachedView(R.id.tvTotalPrice) as AppCompatTextView).visibility = View.VISIBLE
            (findCachedView(R.id.tvSAR) as AppCompatTextView).visibility = View.VISIBLE
        } ?: run {
            (findCachedView(R.id.tvTotalPrice) as AppCompatTextView).visibility = View.INVISIBLE
            (findCachedView(R.id.tvSAR) as AppCompatTextView).visibility = View.INVISIBLE
            (findCachedView(R.id.ivCurrency) as AppCompatTextView).visibility = View.INVISIBLE

        }
    }

    fun isMorphed(): Boolean {
        return (findCachedView(R.id.btPay) as RoundButton).isMorphed()
    }


    /**
     * Starts the RoundButton animation; its end arrives through onMorphingListener.onMorphingEnd.
     */
    fun showProgress() {
        (findCachedView(R.id.btPay) as RoundButton).startAnimation()
    }

    /**
     * Reverses the animation; its end arrives through onMorphingListener.onRevertMorphingEnd.
     */
    fun revertMorph() {
        (findCachedView(R.id.btPay) as RoundButton).revertAnimation()
    }


    /**
     * Passes the enabled state to the inner button.
     */
    override fun setEnabled(enabled: Boolean) {
        (findCachedView(R.id.btPay) as RoundButton).setEnabled(enabled)

    }


}
