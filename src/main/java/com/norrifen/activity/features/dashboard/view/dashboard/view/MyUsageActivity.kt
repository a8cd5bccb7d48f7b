/*
 * Hosts the usage fragment and builds the intents that launch it. createIntentWithFlags sets a
 * companion-level flag that createFragment passes to the fragment. That flag is static and never
 * reset here, so after any intent is built, every fragment this activity creates receives true.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.dashboard.view.usage.view.UsageFragment

/*
    MyUsageActivity hosts the UsageFragment.
    Its companion object builds the intents that launch it.
*/

class MyUsageActivity : BaseActivity() {


    override fun requiresLogin() = false


    override fun init() {

    }

    override fun createFragment(
    ): BaseFragment {

        return UsageFragment.newInstance(usageRequested)
    }
companion object {
    /**
     * Shared by all instances in the process and not carried in the intent, so it survives beyond
     * the launch that set it.
     */
    private var usageRequested=false

    fun createIntent(
        context: Context
    ): Intent {

        return createIntentWithFlags(context, -1)
    }

    fun createIntentWithFlags(
        context: Context,
        flags: Int
    ): Intent {

        val intent =
            Intent(context, MyUsageActivity::class.java)
        usageRequested=true
        // -1 means no extra flags are added
        if (flags != -1) {
            intent.addFlags(flags)
        }
        return intent
    }

}

}
