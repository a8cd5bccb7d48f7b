/*
 * Runs first-run onboarding by showing either a notification panel or a language panel, chosen
 * once in onCreate by the session provider. Choosing a language stores it and reopens the root
 * screen. Choosing or skipping notifications records the choice and goes home. Every route home
 * carries the disabled-package list read from the launch intent into disablePackageList, so that
 * field must be filled before any click handler or permission callback runs.
 */
package com.norrifen.activity.features.onboarding.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.util.ConnectionHelper
import com.norrifen.activity.databinding.ActivityOnBoardingBinding
import org.koin.android.ext.android.inject

class OnBoardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnBoardingBinding
    private val navigator: Navigator by inject()
    private val sessionProvider: SessionProvider by inject()

    /**
     * Set in onCreate, which always runs before any click or permission result can use it.
     */
    private lateinit var disablePackageList: ArrayList<Parcelable>

    // Continues to home whether or not the permission was granted.
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        navigateHome(disablePackageList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty list, so navigateHome never receives null.
        disablePackageList = intent.getParcelableArrayListExtra<Parcelable>("DISABLE_PACKAGES") ?: arrayListOf()

        // The two panels are exclusive: each show method hides the other.
        if (sessionProvider.shouldRequestNotificationPermission()) {
            showNotificationSelection()
        } else {
            showLanguageSelection()
        }

        // Tapping the background counts as opting in to notifications.
        binding.imageViewBackground.setOnClickListener {
            sessionProvider.setNotificationsEnabled(true)
            navigateHome(disablePackageList)
        }

        // Skip records notifications as off before anything else, then shows the system permission
        // prompt only when online. Offline it goes straight home without a prompt.
        binding.textViewSkip.setOnClickListener {
            sessionProvider.refreshFCMToken()
            sessionProvider.close()
            sessionProvider.setNotificationsEnabled(false)
            if (ConnectionHelper.isInternetConnected(this)) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                navigateHome(disablePackageList)
            }
        }

        binding.toggleArabic.setOnClickListener { applyLanguage(Language.AR) }
        binding.toggleEnglish.setOnClickListener { applyLanguage(Language.EN) }
    }

    private fun showLanguageSelection() {
        binding.llLanguage.show()
        binding.llNotification.hide()
    }

    /**
     * The language is stored before the root screen opens, and finish drops onboarding from the
     * back stack.
     */
    private fun applyLanguage(language: Language) {
        sessionProvider.setLanguage(language)
        navigator.navigateToRoot(this)
        finish()
    }

    private fun showNotificationSelection() {
        binding.llLanguage.hide()
        binding.llNotification.show()
    }

    /**
     * Home opens before the logout timer stops and this screen finishes.
     */
    private fun navigateHome(disablePackages: ArrayList<Parcelable>) {
        navigator.navigateToHome(this, false, disablePackages = disablePackages)
        sessionProvider.stopLogoutTimer()
        finish()
    }

    companion object IntentFactory {
        /**
         * Writes the same "DISABLE_PACKAGES" key that onCreate reads, so both must change
         * together.
         */
        fun createIntent(context: Context, disablePackages: ArrayList<Parcelable>): Intent {
            val intent = Intent(context, OnBoardingActivity::class.java)
            intent.putParcelableArrayListExtra("DISABLE_PACKAGES", disablePackages)
            return intent
        }
    }

}
