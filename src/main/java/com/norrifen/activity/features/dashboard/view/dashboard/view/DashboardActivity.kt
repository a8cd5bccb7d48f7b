/*
 * Hosts the home fragment as the dashboard and handles its launch, window setup and restarts.
 * createIntent packs launch options into extras, which createFragment reads back with the same
 * keys and false defaults. onCreate draws behind transparent system bars, may show a security
 * alert, records the session language, registers on the default EventBus and opens a pending
 * browser link stored in preferences. onResume recreates the activity when the language has
 * changed and relaunches the dashboard when a preference flag requests a refresh. A
 * RestartDashboardEvent finishes this instance and starts a new one.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.AppDialogs
import com.norrifen.activity.core.customviews.MessageDialog
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.util.CommonUtils
import com.norrifen.activity.core.util.SecurityUtils
import com.norrifen.activity.features.dashboard.view.dashboard.HomeFragment
import event.RestartDashboardEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/*
    DashboardActivity hosts the HomeFragment.
    Its companion object builds the intent that launches it with the fragment's arguments.
*/
class DashboardActivity : BaseActivity()  {

    /**
     * Set from the session in onCreate; onResume compares it with the current session language to
     * detect a switch.
     */
    private var language: Language = Language.EN

    /**
     * Koin's inject is lazy, so the navigator is resolved on first use in onCreate.
     */
    private val navigator: Navigator by inject()

    companion object {
        // Each option becomes an extra whose key must match what createFragment reads; omitted
        // options default to false or an empty list, and uri becomes the intent's data.
        fun createIntent(
            context: Context,
            openShopScreen: Boolean,
            openLoginScreen: Boolean,
            uri: Uri? = null,
            emailVerified: Boolean = false,
            isFirstLineAdded: Boolean = false,
            keepBackStack: Boolean = false,
            disablePackages: ArrayList<out Parcelable> = ArrayList(),
            userNavigatedFromLogin: Boolean = false,
            openServicesScreen: Boolean = false
        ): Intent {
            val intent = Intent(context, DashboardActivity::class.java)
            intent.putExtra(
                "OpenShopScreen",
                openShopScreen
            )
            intent.putExtra(
                "OpenServicesScreen",
                openServicesScreen
            )
            intent.putExtra(
                "OpenLoginScreen",
                openLoginScreen
            )
            intent.putExtra(
                "EMAIL_VERIFIED",
                emailVerified
            )
            intent.putExtra(
                "IS_FIRST_LINE_ADDED",
                isFirstLineAdded
            )
            intent.putExtra(
                "USER_NAVIGATED_FROM_LOGIN",
                userNavigatedFromLogin
            )

            // Stored even when empty, so createFragment's null fallback only matters for intents
            // not built here.
            intent.putParcelableArrayListExtra(
                "DISABLE_PACKAGES",
                disablePackages
            )
            // Unless the caller keeps the back stack, the dashboard is started as a fresh task top.
            if (!keepBackStack) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // A null uri leaves the intent without data.
            intent.data=uri
            return intent
        }

    }

    /**
     * Asks the package manager for activities that can handle the intent; an empty list means
     * startActivity would throw ActivityNotFoundException.
     */
    private fun isIntentResolvable(intent: Intent): Boolean {
        val resolveInfoList =
            this.packageManager.queryIntentActivities(intent, 0)
        return resolveInfoList.isNotEmpty()
    }


    /**
     * Resets both preferences so the same link is not opened again the next time the activity is
     * created.
     */
    private fun clearBrowserNavigation() {
        AppPreferences.getInstance().putStringValue("NAVIGATION_URL", "")
        AppPreferences.getInstance().putBooleanValue("browserNavigation", false)
    }


    /**
     * Runs only when the browserNavigation flag is set; the stored URL is parsed and viewed, or a
     * dialog is shown when no app can open it.
     */
    private fun openBrowserNavigationIfRequested() {
        if (AppPreferences.getInstance().getBooleanValue("browserNavigation", false)) {

            val url = AppPreferences.getInstance().getStringValue("NAVIGATION_URL", "")
            val intent = Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(url))

            if (isIntentResolvable(intent)) { //Implicit Intent failure happens when device doesn't have any url capable app installed like Chrome, Firefox etc.
                startActivity(intent)
            } else {
                showUnavailableDialog(getString(R.string.no_app_to_open_link_title),
                    getString(R.string.no_app_to_open_link_message))
            }
            // Cleared after both branches, so a link that no app could open is not retried later.
            clearBrowserNavigation()
        }
    }


    /**
     * Info dialog whose positive listener is empty, so pressing the button starts no further work.
     */
    private fun showUnavailableDialog(title: String, message: String) {
        AppDialogs.createInfoDialog(
            this,
            title,
            message,
            getString(R.string.dialog_positive_button),
            object : MessageDialog.PositiveActionListener {
                override fun onPositiveAction() {}
            }).show()
    }

    override fun requiresLogin() = false
    /**
     * Reads back the extras set by createIntent; an intent built some other way gives a fragment
     * with every option false and an empty package list.
     */
    override fun createFragment(): HomeFragment {
        val openShopScreen = intent.getBooleanExtra("OpenShopScreen", false)
        val openServicesScreen = intent.getBooleanExtra("OpenServicesScreen", false)
        val openLoginScreen = intent.getBooleanExtra("OpenLoginScreen", false)
        val emailVerified = intent.getBooleanExtra("EMAIL_VERIFIED", false)
        val isFirstLineAdded = intent.getBooleanExtra("IS_FIRST_LINE_ADDED", false)
        val userNavigatedFromLogin = intent.getBooleanExtra("USER_NAVIGATED_FROM_LOGIN", false)
        val disablePackages = intent.getParcelableArrayListExtra<Parcelable>("DISABLE_PACKAGES")?:ArrayList()
        return HomeFragment.newInstance(
            openShopScreen,
            openLoginScreen,
            emailVerified,
            isFirstLineAdded,
            disablePackages,
            userNavigatedFromLogin,
            openServicesScreen
        )
    }

    override fun init() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns off decor fitting so content draws under the status and navigation bars; this
        // pairs with the insets applied to the root view further down.
        WindowCompat.setDecorFitsSystemWindows(
            window,
            false
        )
        super.onCreate(savedInstanceState)

        // The compromised-device check is skipped once the session records the alert as dismissed,
        // so the popup is not shown again after that.
        if (!getSessionManager().isSecurityAlertDismissed()) {
            if (SecurityUtils.isDeviceCompromised(this)) {
                navigator.showSecurityAlertPopup(this)
            }
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        // Transparent bars with light-appearance turned off below mean light bar icons drawn over
        // the app's own background.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
        val rootView =
            getBinding().root

        applySystemBarInsets(rootView, true)
        // Captured after super.onCreate so onResume can detect a language change made while this
        // instance lived.
        language=getSessionManager().getLanguage()


        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        openBrowserNavigationIfRequested()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in onCreate so a destroyed instance receives no more restart
        // events.
        EventBus.getDefault().unregister(this)
    }


    @Subscribe
    fun onEvent(event: RestartDashboardEvent) {
        finish()
        startActivity(createIntent(this, true, false))

    }


    override fun onResume() {
        super.onResume()
        // A language change since creation requires rebuilding the screen.
        if (language!=getSessionManager().getLanguage()){
            recreate()
            // The return skips the refresh check here, because the recreated instance runs
            // onResume again.
            return
        }
        CommonUtils.refreshOnResume(this)
    // Flag stored as the strings YES and NO; it is reset to NO right after relaunching, so each
    // request triggers one refresh.
    if (AppPreferences.getInstance().getStringValue("isDashboardRefreshRequired","NO")=="YES"){
        startActivity(createIntent(this,true,false))
        AppPreferences.getInstance().putStringValue("isDashboardRefreshRequired","NO")
    }
    }

    }
