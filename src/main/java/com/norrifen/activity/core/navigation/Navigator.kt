package com.norrifen.activity.core.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import android.os.Parcelable
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.AppDialogs
import com.norrifen.activity.core.customviews.MessageDialog
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.data.DeepLink
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.features.login.view.NewQuickAccessActivity
import com.norrifen.activity.features.login.view.NewQuickAccessIqamaActivity
import com.norrifen.activity.features.login.view.NewQuickAccessOTPActivity
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ResetType
import com.norrifen.activity.features.login.view.NewForgotPasswordActivity
import com.norrifen.activity.features.login.view.NewLoginActivity
import com.norrifen.activity.features.login.view.NewRegisterActivity
import com.norrifen.activity.features.login.view.NewResetPasswordActivity
import com.norrifen.activity.features.login.view.NewResetPasswordConfirmActivity
import com.norrifen.activity.features.notification.model.NotificationData
import androidx.appcompat.app.AlertDialog
import com.norrifen.activity.features.bundles.model.Channel
import com.norrifen.activity.features.services.activesubscription.view.ActiveSubscriptionActivity
import com.norrifen.activity.features.shop.data.BundleCategory
import com.norrifen.activity.features.shop.data.ShopItem
import com.norrifen.activity.domain.offers.model.Offer
import com.norrifen.activity.features.payment.view.PaymentFlowActivity
import com.norrifen.activity.features.eshop.view.EShopBuyDeviceActivity

class Navigator(private val sessionProvider: SessionProvider) {

    /** Restarts the app from its root screen, which picks the first screen to show. */
    fun navigateToRoot(activity: Activity) {
        activity.startActivity(
            Intent(activity, RouteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /** The loyalty-points dashboard has no screen in this part of the program: leaving the screen returns to its opener. */
    fun openNeqatyDashboard(context: Context) {
        (context as? Activity)?.finish()
    }

    /** The marketplace PIN verification has no screen in this part of the program; the PIN was sent to the line before this. */
    fun openNeqatyPinVerification(
        context: Context, categoryId: String?, itemCode: String?, username: String?, transactionId: String?, pin: String?,
        giftMsisdn: String?, email: String?, channel: String, subService: String, redeemedPoints: String?, redeemedAmount: String?
    ) {
    }

    fun navigateToHome(activity: Activity, keepBackStack: Boolean, disablePackages: ArrayList<Parcelable> = ArrayList()) {
        activity.startActivity(
            DashboardActivity.createIntent(activity, false, false, keepBackStack = keepBackStack, disablePackages = disablePackages)
        )
    }

    fun openHome(activity: Activity, shouldFinish: Boolean = false) {
        navigateToHome(activity, false)
        if (shouldFinish) activity.finish()
    }

    fun showDashboard(activity: Activity, keepBackStack: Boolean) = navigateToHome(activity, keepBackStack)

    /** Opens the dashboard on a deep-link path (e.g. "/ContactUs"), which opens the screen that serves it. */
    fun openDeepLink(activity: Activity, path: String) {
        activity.startActivity(DashboardActivity.createIntent(activity, false, false, Uri.parse("norrifen://app$path"), keepBackStack = true))
    }

    /** Contact us, which the dashboard shows for its contact-us link. */
    fun openSupport(activity: FragmentActivity) = openDeepLink(activity, DeepLink.CONTACTS_US.link)

    /** Sign-in, by mobile number first. */
    fun openLogin(activity: Activity) {
        activity.startActivity(NewQuickAccessActivity.createIntent(activity, false, false, CustomerType.ALL.value))
    }

    /** Warns of a rooted device until the user dismisses the warning. */
    fun showSecurityAlertPopup(activity: Activity) {
        AppDialogs.createInfoDialog(
            activity,
            activity.getString(R.string.security_alert_title),
            activity.getString(R.string.security_alert_message),
            activity.getString(R.string.security_alert_dismiss),
            object : MessageDialog.PositiveActionListener {
                override fun onPositiveAction() = sessionProvider.setSecurityAlertDismissed()
            }
        ).apply { setCancelable(false) }.show()
    }

    /** The ID step for a number; a result it gives goes to the caller of the screen that opens it. */
    fun openLogin(activity: Activity, msisdn: String, isSubscriptionProcess: Boolean) {
        activity.startActivity(
            NewQuickAccessIqamaActivity.createIntent(activity, msisdn, isSubscriptionProcess).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        )
    }

    /** The SMS-code step after a quick login; NewQuickAccessActivity passes its result (1001) on. */
    fun openHome(activity: Activity, username: String, authResponse: AuthResponse, isSubscriptionProcess: Boolean) {
        activity.startActivityForResult(NewQuickAccessOTPActivity.createIntent(activity, username, authResponse, isSubscriptionProcess), 1001)
    }

    /** The location-permission screen is outside this part of the program: the user goes home, where it is asked. */
    fun openLocationPermission(context: Context) {
        (context as? Activity)?.let { navigateToHome(it, false) }
    }

    /** The notification screen is outside this part of the program: the user goes home. */
    fun openNotification(activity: Activity, notificationData: NotificationData, msisdn: String?, fromLogin: Boolean) {
        navigateToHome(activity, false)
    }

    fun showLogin(activity: Activity) {
        activity.startActivity(NewLoginActivity.createIntent(activity))
    }

    fun openRegistration(activity: Activity) {
        activity.startActivity(NewRegisterActivity.createIntent(activity))
    }

    /** A new account signs in next. */
    fun navigateAfterRegistration(activity: Activity, keepBackStack: Boolean) {
        showLogin(activity)
        if (!keepBackStack) activity.finish()
    }

    /** The terms are a page of the operator's site, opened in the browser. */
    fun showTermsAndConditions(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CURRENT_ENV.trimEnd('/') + "/terms")))
    }

    fun openForgotCredentials(activity: Activity, forgotType: ForgotType, userName: String = "") {
        activity.startActivity(NewForgotPasswordActivity.createIntent(activity, forgotType, userName))
    }

    fun openAlternativeReset(activity: Activity, forgotType: ForgotType, mobileNo: String, userNameOrIqama: String) {
        activity.startActivity(NewResetPasswordActivity.newIntent(activity, forgotType, mobileNo, userNameOrIqama))
    }

    fun openResetPasswordConfirm(activity: Activity, forgotType: ForgotType, resetType: ResetType) {
        activity.startActivity(NewResetPasswordConfirmActivity.newIntent(activity, forgotType, resetType))
    }

    /** Help with the verification code is outside this part of the program: nothing opens. */
    fun openNeedHelp(context: Context) {
    }

    fun navigateBack(activity: Activity) = activity.onBackPressed()

    fun showInfoDialog(activity: Activity, title: String, message: String, icon: Int) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(icon)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /** The result of an action; shown as the info dialog. */
    fun showSuccessScreen(activity: Activity, title: String, message: String, icon: Int) =
        showInfoDialog(activity, title, message, icon)

    fun openActiveSubscriptions(activity: Activity, contentTab: Boolean = false) =
        activity.startActivity(ActiveSubscriptionActivity.createIntent(activity, contentTab))

    // Shop destinations whose screens are outside this part of the program (README).
    fun openDigitalServices(activity: Activity, items: ArrayList<ShopItem>) {}
    fun openDigitalService(activity: Activity, item: ShopItem) {}
    fun openEShop(activity: Activity) {}
    fun openBalance(activity: Activity) {}
    fun openNewLine(activity: Activity, customerType: CustomerType) {}
    fun openChannelPlans(activity: Activity, channel: Channel) {}
    fun openChannelActivation(activity: Activity, channel: Channel) {}
    fun openRoaming(activity: Activity) {}
    fun openBundleCategory(activity: Activity, category: BundleCategory, position: Int) {}
    /** Recharge of the signed-in line; with no line, sign-in. */
    fun openRecharge(activity: Activity) = openPayment(activity, CustomerType.PREPAID)

    /** Bill payment of the signed-in line; with no line, sign-in. */
    fun openBillPayment(activity: Activity) = openPayment(activity, CustomerType.POSTPAID)

    private fun openPayment(activity: Activity, customerType: CustomerType) {
        if (sessionProvider.msisdn == null) openLogin(activity)
        else activity.startActivity(PaymentFlowActivity.createIntent(activity, customerType))
    }

    /** The offers screen is outside this part of the program: the user goes home. */
    fun showOffers(activity: Activity, offers: ArrayList<Offer>) {
        navigateToHome(activity, false)
    }

    /** The e-shop host with the device of a category (phones, accessories). */
    fun openEShopDevice(activity: Activity, category: String) {
        activity.startActivity(EShopBuyDeviceActivity.createIntent(activity, category))
    }

    /** The e-shop's cart has no screen in this part of the program: its web page opens in the browser. */
    fun openEShopCart(activity: Activity, cartKey: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CURRENT_ENV + "eshop/cart?cartKey=" + cartKey)))
    }
}
