/*
 * Opens the feedback screen. The companion starter puts an optional origin string into the intent
 * under the fragment's key, and onCreate reads it back and passes it to a new
 * InitiateFeedbackFragment through addFragment.
 */
package com.norrifen.activity.features.feedback.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.ToolbarActivity

class InitiateFeedbackActivity: ToolbarActivity() {
    private var comeFrom:String?=null
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the intent has no extras, comeFrom stays null and the fragment gets a null origin.
        intent.extras?.let {
            comeFrom = it.getString(InitiateFeedbackFragment.getComeFromKey())
        }
        addFragment(savedInstanceState, InitiateFeedbackFragment.newInstance(comeFrom))
    }


    override fun getToolbarTitle(): String {
        return getString(R.string.feedback)
    }

    companion object {
        fun start(context: Context, comeFrom:String?) {
            val starter = Intent(context, InitiateFeedbackActivity::class.java)
            // This key must match the one onCreate reads, so the key is taken from the fragment
            // itself. A null comeFrom is still stored, with a null value.
            starter.putExtra(InitiateFeedbackFragment.getComeFromKey(),comeFrom)
            context.startActivity(starter)
        }
    }


}
