/*
 * Content of the failure screen: it inflates the failure layout, fills the title and message from
 * string resources, and wires two buttons. The no-op button does nothing, while the cancel button
 * calls finishCancelled on the host. The host must be a PaymentFailureActivity, because it is cast
 * to that type once the view exists.
 */
package com.norrifen.paymentkit.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.norrifen.paymentkit.R

internal class PaymentFailureFragment : Fragment() {

    private lateinit var paymentFailureActivity: PaymentFailureActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_failure_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // The cast throws ClassCastException in any other host. It runs after setupViews, but
        // clicks arrive only after onViewCreated returns, so the listeners find the field set.
        paymentFailureActivity = activity as PaymentFailureActivity
    }

    // region Helper Methods

    private fun setupViews() {
        requireView().findViewById<AppCompatTextView>(R.id.failureTitle).text =
            getString(R.string.payment_failure_title)

        requireView().findViewById<AppCompatTextView>(R.id.failureMessage).text =
            getString(R.string.payment_failure_message)

        // Method references give each button its own handler; the View argument is unused.
        requireView().findViewById<Button>(R.id.failureNoOp).setOnClickListener(::onNoOpClick)
        requireView().findViewById<Button>(R.id.failureCancel).setOnClickListener(::handleCancelClick)

    }

    // endregion

    // region Callbacks

    private fun onNoOpClick(view: View) {
        // NO-OP
    }

    /**
     * Reads the lateinit host set in onViewCreated.
     */
    private fun handleCancelClick(view: View) = paymentFailureActivity.finishCancelled()

    // endregion
}
