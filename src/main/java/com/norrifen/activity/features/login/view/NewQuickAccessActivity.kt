/*
 * Hosts the quick-access screen: createIntent packs the launch flags into extras, and
 * createFragment hands those extras to the fragment. The activity records the session language in
 * onCreate and recreates itself on resume if it has changed. A "Success" result from request 1001
 * is passed back to this activity's caller before it closes.
 */
package com.norrifen.activity.features.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import org.koin.android.ext.android.inject

class NewQuickAccessActivity : BaseActivity() {

    private val session by inject<SessionProvider>()
    /**
     * Holds the language seen at creation, so onResume can compare it against the current session
     * language.
     */
    private var language = Language.EN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = session.getLanguage()
    }

    override fun onResume() {
        super.onResume()
        // Rebuild the screen if the app language changed while it was in the background
        if (language != session.getLanguage())
            recreate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, a cancelled result or missing data is ignored, and the activity
        // stays open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("result"))

                if (data.getStringExtra("result") == "Success") {
                    // A fresh intent carries the same "Success" extra, so this activity's caller
                    // receives the same result contract.
                    val intent = Intent()
                    intent.putExtra("result", "Success")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
        }
    }

    override fun shouldShowToolbar(): Boolean = false

    override fun init() {
    }

    /**
     * The extras may be null if the activity was started without createIntent.
     */
    override fun createFragment(): NewQuickAccessFragment = NewQuickAccessFragment.createInstance(intent.extras)

    override fun getThemeColor(): Int = R.color.newBlueColor

    companion object {
        fun createIntent(
            context: Context,
            subscriptionProcess: Boolean,
            multipleCountries: Boolean,
            customerType: String
        ): Intent {
            val intent = Intent(context, NewQuickAccessActivity::class.java)
            val bundle = Bundle()
            // These keys reach the fragment through intent.extras in createFragment.
            bundle.putBoolean("SUBSCRIPTION_PROCESS", subscriptionProcess)
            bundle.putBoolean("MULTIPLE_COUNTRIES_BUNDLE", multipleCountries)
            bundle.putString("CUSTOMER_TYPE", customerType)

            intent.putExtras(bundle)

            return intent
        }
    }
}
