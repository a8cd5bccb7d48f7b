package com.norrifen.paymentkit.view

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norrifen.paymentkit.R
import com.norrifen.paymentkit.customviews.TwoActionDialog
import com.norrifen.paymentkit.extensions.ViewVisibilityUtils
import com.norrifen.paymentkit.state.PaymentStateStore

/**
 * Shows overlay fragments in dialogFragmentContainer and tracks them with its own counter instead
 * of the back stack count.
 */
open class NorrifenBasePaymentActivity : BasePaymentActivity() {

    internal val paymentState: PaymentStateStore = PaymentStateStore()

    /**
     * Counts fragments added through showFragment. Nonzero means the overlay is showing.
     */
    private var backStackCount : Int = 0
    private var initialBackStackCount : Int = 0

    private var confirmOnBack: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)
    }

    fun showFragment(fragment: Fragment){

        if(initialBackStackCount == 0)
            initialBackStackCount = supportFragmentManager.backStackEntryCount

        // Only the first overlay fragment starts the 300 ms dim. Later ones reuse it.
        if(!isFragmentShowing()) {
            //Dims the background and the status bar after a short delay
            object : CountDownTimer(300, 300) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    findViewById<FrameLayout>(R.id.dialogFragmentContainer)
                        .setBackgroundColor(Color.parseColor("#9000213D"))

                    applyDimmedStatusBar()
                }
            }.start()
        }

        // Raised before the transaction, so isFragmentShowing is true at once. Each popFragment
        // call must lower it once.
        backStackCount+=1

        val fragmentContainer = findViewById<FrameLayout>(R.id.dialogFragmentContainer)

        ViewVisibilityUtils.show(fragmentContainer)

        // Each add goes on the back stack so popFragment and resetDialogContainer can undo it.
        supportFragmentManager.beginTransaction().add(R.id.dialogFragmentContainer, fragment)
            .addToBackStack(null).commit()
    }

    fun popFragment() {
        // The last overlay goes through resetDialogContainer, which also clears the dim.
        if(backStackCount == 1) return resetDialogContainer()
        // Kept in step with showFragment. popBackStack is asynchronous, so the fragment is still
        // attached when this returns.
        backStackCount-=1
        supportFragmentManager.popBackStack()
    }

    fun showCancelConfirmation(){


        val title = getString(R.string.cancel_payment)
        val message = getString(R.string.payment_cancel_confirmation)
        val primaryActionText = getString(R.string.btn_yes)
        val secondaryActionText = getString(R.string.btn_no)


        val listener = object : TwoActionDialog.ActionListener{
            override fun onPrimaryAction() {
                finishCancelled()
            }

            override fun onSecondaryAction() {
            }
        }

        TwoActionDialog(this, title, message, primaryActionText, secondaryActionText, listener).show()
    }

    /** Back from an overlay: to the overlay under it, or from the first one to the cancel confirmation. */
    fun navigateBack() {
        if (backStackCount > 1) popFragment() else showCancelConfirmation()
    }

    /** The new-card form is the sheet's last step: Next has no further screen to open. */
    fun navigateNext() {
    }

    /** Logging in is the app's: the sheet ends as cancelled, the app having had the LoginEvent. */
    fun startLogin() = finishCancelled()

    override fun onBackPressed() {

        // confirmOnBack is never set to true, so back over an overlay always asks for
        // confirmation. With no overlay, default handling runs.
        if(isFragmentShowing() && !confirmOnBack){
            showCancelConfirmation()
        }else if(isFragmentShowing())
        //Removes all fragments in the back stack and the background dim
            resetDialogContainer()
        else
            super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super saves. The clear below discards it along with the fragment state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        super.onSaveInstanceState(outState)
        //Drops the saved state so that nothing is restored
        outState.clear()
    }

    private fun resetDialogContainer(){

        // One pop per counted fragment. For example, a count of 3 pops 3 entries. The copy is
        // taken because backStackCount is zeroed after the loop.
        val count = backStackCount
        for (x in count-1 downTo 0) {
                supportFragmentManager.popBackStack()
        }

        findViewById<FrameLayout>(R.id.dialogFragmentContainer)
            .setBackgroundColor(Color.parseColor("#00000000"))

        resetStatusBar()

        //Hides the container after a short delay
        object : CountDownTimer(400, 400) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {

                    val fragmentContainer = findViewById<FrameLayout>(R.id.dialogFragmentContainer)
                    ViewVisibilityUtils.hide(fragmentContainer)
            }
        }.start()


        // Zeroed now, so isFragmentShowing is false before the delayed hide runs.
        backStackCount = 0
    }

    private fun isFragmentShowing() : Boolean {
        return backStackCount != 0
    }

    private fun applyDimmedStatusBar() {
        window?.statusBarColor = Color.parseColor("#9000213D")
    }

    private fun resetStatusBar() {
        setStatusBarColor(R.color.status_bar)
    }

    private fun setStatusBarColor(@ColorRes color: Int) {
        window?.statusBarColor = ContextCompat.getColor(this, color)
    }
}
