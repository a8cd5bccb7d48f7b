/*
 * Failure screen that hosts PaymentFailureFragment in the activity_payment layout, over a dimmed
 * content container and status bar. A back press ends the payment as cancelled through
 * finishCancelled, then runs the default back handling.
 */
package com.norrifen.paymentkit.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.norrifen.paymentkit.R

internal class PaymentFailureActivity : BasePaymentActivity() {

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, PaymentFailureActivity::class.java)
    }

    override fun onBackPressed() {
        finishCancelled()
        // finishCancelled has already called finish and reported the outcome, so this default
        // handling acts on an activity that is already finishing.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)

        // Uses the same dim colour as the overlay in NorrifenBasePaymentActivity, for both the
        // content container and the status bar.
        findViewById<FrameLayout>(R.id.fragmentContainer)
            .setBackgroundColor(Color.parseColor("#9000213D"))

        applyDimmedStatusBar()

        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, PaymentFailureFragment())
            .commit()
    }

    /**
     * Same hex colour as the container background set in onCreate, so bar and content match.
     */
    private fun applyDimmedStatusBar() {
        window?.statusBarColor = Color.parseColor("#9000213D")
    }
}
