/*
 * Hosts the quick-access Iqama login screen. createIntent packs the number and the subscription
 * flag into one extras bundle, and createFragment passes that same bundle, unchanged, as the
 * fragment's arguments. The key strings "MSISDN" and "SUBSCRIPTION_PROCESS" must therefore match
 * the ones the fragment reads.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity

class NewQuickAccessIqamaActivity : BaseActivity() {

  companion object {
    fun createIntent(
        context: Context,
        msisdn: String,
        subscriptionProcess: Boolean): Intent {
      return Intent(context, NewQuickAccessIqamaActivity::class.java).apply {
        val bundle = Bundle()
        bundle.putString("MSISDN", msisdn)
        bundle.putBoolean("SUBSCRIPTION_PROCESS", subscriptionProcess)
        putExtras(bundle)
      }
    }
  }

  override fun createFragment(): NewQuickAccessIqamaFragment {
    return NewQuickAccessIqamaFragment.newInstance(intent.extras)
  }

  override fun init() {}

  override fun getThemeColor(): Int {
    return R.color.newBlueColor
  }

  /**
   * The screen draws no toolbar of its own, so any close or back control comes from the fragment
   * layout.
   */
  override fun shouldShowToolbar(): Boolean = false
}
