/*
 * Checks that a card with two schemes makes AuthActivity ask which one to use and return that
 * scheme's directory server. The transaction state is set before the activity starts, using the
 * transaction id the auth data carries. The test picks the second choice in the dialog and expects
 * RESULT_OK with VISA as dsIdentifier.
 */
package com.brirara.android

import android.app.Activity
import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Test
    fun coBadgedCardChoosesItsDirectoryServer() {
        (UsdkThreeDS2ServiceImpl.getTransactionState() as TransactionState).transaction = Transaction("tx-1")
        // Uses the test's card number, for which the dialog offers the two schemes asserted below.
        val intent = Intent().putExtra("authData", AuthData("tx-1", "4406470000000009"))
        val activity = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        // The scheme choice is the latest dialog shown once setup has finished.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val group = dialog.findViewById<RadioGroup>(Ids.radio_group)!!
        // The options are listed in order: mada first, then Visa.
        assertEquals(listOf("mada", "Visa"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        (group.getChildAt(1) as RadioButton).isChecked = true
        // Confirming with the second option checked finishes the activity with that scheme's
        // identifier.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(UsdkThreeDS2ServiceImpl.VISA, shadowOf(activity).resultIntent.getStringExtra("dsIdentifier"))
    }
}
