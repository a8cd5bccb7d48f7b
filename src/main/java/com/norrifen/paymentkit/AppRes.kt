/*
 * Gathers the payment sheet's view ids, layouts, drawables, strings and styleable entries into
 * objects, so code refers to them through one place. Each value is read from R when its object is
 * first used.
 */
package com.norrifen.paymentkit

/** Resource holders of the payment sheet: each field is the R id of the same name. */
object AppResIds {
    val progressBar = R.id.progressBar
    val btnClose = R.id.btnClose
    val btnPay = R.id.btnPay
    val rvCards = R.id.rvCards
    val rootLayout = R.id.rootLayout
    val txtTitle = R.id.txtTitle
    val savedCardView = R.id.savedCardView
    val paymentProcessView = R.id.paymentProcessView
    /**
     * Ids of the new-card input fields.
     */
    val etCardNumber = R.id.etCardNumber
    val etHolderName = R.id.etHolderName
    val etExpiryDate = R.id.etExpiryDate
    val etCvv = R.id.etCvv
    /**
     * Ids of the error texts shown under the card number, holder name, expiry and CVV fields.
     */
    val mInvalidCreditCard_tv = R.id.mInvalidCreditCard_tv
    val mInvalidHolderName_tv = R.id.mInvalidHolderName_tv
    val mInvalidExpiryDate_tv = R.id.mInvalidExpiryDate_tv
    val mInvalidCVV_tv = R.id.mInvalidCVV_tv
    val ivCardType = R.id.ivCardType
    val rbSaveCard = R.id.rbSaveCard
    val rlSupportToolBar = R.id.rlSupportToolBar
    val tvBack = R.id.tvBack
    val tvTitle = R.id.tvTitle
    val tvNext = R.id.tvNext
    val bottomSheetCardInfo = R.id.bottomSheetCardInfo
    val constraintProgress = R.id.constraintProgress
    val ivLoader = R.id.ivLoader
    val txtBack = R.id.txtBack
    val txtRightAction = R.id.txtRightAction
    val mWebView = R.id.mWebView
    val mLoadingView_rl = R.id.mLoadingView_rl
    val roundButton = R.id.roundButton
    val txtScreenTitle = R.id.txtScreenTitle
    val ibtnRightAction = R.id.ibtnRightAction
    val btnRightTextAction = R.id.btnRightTextAction
}

/**
 * Layouts for the payment sheet's fragments, the payment process view and the support toolbar.
 */
object AppResLayouts {
    val fragment_payment = R.layout.fragment_payment
    val fragment_saved_card_payment = R.layout.fragment_saved_card_payment
    val fragment_new_card_payment = R.layout.fragment_new_card_payment
    val view_payment_process = R.layout.view_payment_process
    val view_support_toolbar = R.layout.view_support_toolbar
}

/**
 * Icons by card brand, plus a fallback, a loader and a back arrow.
 */
object AppResDrawables {
    val loader = R.drawable.loader
    val ic_mada = R.drawable.ic_mada
    val ic_visa = R.drawable.ic_visa
    val ic_mastercard = R.drawable.ic_mastercard
    val ic_card_default = R.drawable.ic_card_default
    val ic_back = R.drawable.ic_back
}

/**
 * Texts for the two payment kinds, the CVV error, the login prompt and the expiry hint.
 */
object AppResStrings {
    val bill_payment = R.string.bill_payment
    val recharge = R.string.recharge
    val invalid_cvv = R.string.invalid_cvv
    val login_to_save_card = R.string.login_to_save_card
    val log_in = R.string.log_in
    val cancel = R.string.cancel
    val mm_yy = R.string.mm_yy
}

object AppResStyleables {
    /**
     * The attribute array to pass to obtainStyledAttributes; the two values below are indexes into
     * the TypedArray it returns.
     */
    val SupportToolBar: IntArray = R.styleable.SupportToolBar
    val SupportToolBar_screenTitle = R.styleable.SupportToolBar_screenTitle
    val SupportToolBar_rightActionVisibility = R.styleable.SupportToolBar_rightActionVisibility
}
