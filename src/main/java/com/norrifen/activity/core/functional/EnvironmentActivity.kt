/*
 * Lets the user pick which API base URL the app uses and keeps that choice across launches.
 * onCreate reads the saved URL from a private preferences file and checks the matching radio
 * button. Every change of the checked button runs selectEnvironment, which writes the mapped URL
 * straight into the shared CURRENT_ENV variable. Save copies CURRENT_ENV into preferences and
 * calls startDownTimeService. Back only closes the screen, so an unsaved pick stays in CURRENT_ENV
 * for the running process.
 */
package com.norrifen.activity.core.functional

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.navigation.BaseRouteActivity

class EnvironmentActivity : BaseRouteActivity() {

    /**
     * Assigned first thing in onCreate; every later read, including the one in saveEnvironment,
     * depends on that.
     */
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complain_status_widget)

        // Private to this app; the SELECTED_ENVIRONMENT key in this file holds the last saved base
        // URL.
        sharedPreferences = getSharedPreferences(
            "ENVT_SHARED_PREF",
            Context.MODE_PRIVATE,
        )

        findViewById<Button>(ViewIds.backButton).setOnClickListener { view ->
            onBackClick(view)
        }

        findViewById<Button>(ViewIds.saveButton).setOnClickListener { view ->
            onSaveClick(view)
        }

        // Attached before the saved choice is restored below, so restoring a check also reaches
        // selectEnvironment.
        findViewById<RadioGroup>(ViewIds.environmentRadioGroup).setOnCheckedChangeListener { group, checkedId ->
           selectEnvironment(group, checkedId)
        }

        // With nothing saved yet, getString returns the given default, which matches none of the
        // URLs below and falls through to the else branch.
        val selectedEnvironment =
            sharedPreferences.getString("SELECTED_ENVIRONMENT", "")

        // Check the radio button of the saved environment
        when (selectedEnvironment) {
            "https://10.14.193.76:9011" -> {
                findViewById<AppCompatRadioButton>(ViewIds.devOldRadioButton).isChecked = true
            }

            "http://10.14.171.181:9080" -> {
                findViewById<AppCompatRadioButton>(ViewIds.devNewRadioButton).isChecked = true
            }

            "https://apisit.carrier.example/" -> {
                findViewById<AppCompatRadioButton>(ViewIds.apiSitRadioButton).isChecked = true
            }

            "http://10.14.171.176:9080" -> {
                findViewById<AppCompatRadioButton>(ViewIds.sitTestRadioButton).isChecked = true
            }

            "http://10.14.170.158:9083" -> {
                findViewById<AppCompatRadioButton>(ViewIds.sitOfferRadioButton).isChecked = true
            }

            "http://10.14.116.77:9080" -> {
                findViewById<AppCompatRadioButton>(ViewIds.sitNewsRadioButton).isChecked = true
            }

            "http://10.14.114.40:9080" -> {
                findViewById<AppCompatRadioButton>(ViewIds.sitRewardsRadioButton).isChecked = true
            }

            "https://apidev.carrier.example/" -> {
                findViewById<AppCompatRadioButton>(ViewIds.apiDevRadioButton).isChecked = true
            }

            "https://apipreprod.carrier.example/" -> {
                findViewById<AppCompatRadioButton>(ViewIds.apiPreprodRadioButton).isChecked = true
            }

            "https://api.carrier.example/apis/" -> {
                findViewById<AppCompatRadioButton>(ViewIds.apiProdApisRadioButton).isChecked = true
            }

            "https://api.carrier.example" -> {
                findViewById<AppCompatRadioButton>(ViewIds.apiProdRadioButton).isChecked = true
            }

            else -> {
                // Unknown or missing saved values fall back to the apiSit button, so one button is
                // checked whenever the screen opens.
                findViewById<AppCompatRadioButton>(ViewIds.apiSitRadioButton).isChecked = true
            }
        }

        // Assigns this flag alone, which clears any other system UI flags on the decor view and
        // asks for dark status bar icons.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    }

    // Switches the API base URL to the checked environment
    private fun selectEnvironment(group: RadioGroup, checkedId: Int) {
        // Any checkedId not listed here, including -1 when the group is cleared, leaves
        // CURRENT_ENV unchanged.
        when (checkedId) {
            R.id.radio -> {
                        CURRENT_ENV = "https://api.carrier.example"
            }

            R.id.quotaLowHighTV -> {
                        CURRENT_ENV = "https://api.carrier.example/apis/"
            }

            R.id.rbDev -> {
                        CURRENT_ENV = "https://10.14.193.76:9011"
            }

            R.id.rbDevNew -> {
                        CURRENT_ENV = "http://10.14.171.181:9080"
            }

            R.id.pushNews -> {
                        CURRENT_ENV = "https://apipreprod.carrier.example/"
            }

            R.id.ratingTV -> {
                        CURRENT_ENV = "https://apisit.carrier.example/"
            }

            R.id.progressToCloseBase -> {
                        CURRENT_ENV = "http://10.14.171.176:9080"
            }

            R.id.pushOffers -> {
                        CURRENT_ENV = "http://10.14.170.158:9083"
            }

            R.id.quotaHighLowTV -> {
                        CURRENT_ENV = "http://10.14.116.77:9080"
            }

            R.id.ratio -> {
                        CURRENT_ENV = "http://10.14.114.40:9080"
            }

            R.id.progressToClose -> {
                        CURRENT_ENV = "https://apidev.carrier.example/"
            }
        }
    }

    private fun saveEnvironment() {
        val editor = sharedPreferences.edit()
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so the next getString already sees the new URL.
        editor.putString("SELECTED_ENVIRONMENT", CURRENT_ENV)
        editor.apply()
        startDownTimeService()
    }

    private fun onBackClick(view: View) {
        // Closes without saving; CURRENT_ENV keeps the URL of the last checked button until
        // something else changes it or the process ends.
        finish()
    }

    private fun onSaveClick(view: View) {
        saveEnvironment()
    }

}
