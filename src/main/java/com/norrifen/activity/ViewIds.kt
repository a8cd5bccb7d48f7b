package com.norrifen.activity

/** View ids; EnvironmentActivity's radio buttons are each the one whose id sets its URL. */
object ViewIds {
    val backButton = R.id.backButton
    val saveButton = R.id.saveButton
    val environmentRadioGroup = R.id.environmentRadioGroup
    val apiProdRadioButton = R.id.radio
    val apiProdApisRadioButton = R.id.quotaLowHighTV
    val devOldRadioButton = R.id.rbDev
    val devNewRadioButton = R.id.rbDevNew
    val apiPreprodRadioButton = R.id.pushNews
    val apiSitRadioButton = R.id.ratingTV
    val sitTestRadioButton = R.id.progressToCloseBase
    val sitOfferRadioButton = R.id.pushOffers
    val sitNewsRadioButton = R.id.quotaHighLowTV
    val sitRewardsRadioButton = R.id.ratio
    val apiDevRadioButton = R.id.progressToClose
    val startDateText = R.id.startDateText
    val endDateText = R.id.endDateText
    val cancelButton = R.id.cancelButton
    val confirmButton = R.id.confirmButton
    val todayOption = R.id.todayOption
    val last7DaysOption = R.id.last7DaysOption
    val last14DaysOption = R.id.last14DaysOption
    val last30DaysOption = R.id.last30DaysOption
    val last60DaysOption = R.id.last60DaysOption
    val applyButton = R.id.applyButton
    val txtLanguage = R.id.txtLanguage
    val ivClose = R.id.ivClose
    val txtRegister = R.id.txtRegister
    val btnVerifyNumber = R.id.btnVerifyNumber
    val inputMsisdn = R.id.inputMsisdn
    val cifUserName = R.id.cifUserName
    val cifMobileNumber = R.id.cifMobileNumber
    val txtBack = R.id.txtBack
    val txtForgotUserNamePassword = R.id.txtForgotUserNamePassword
    val btnNext = R.id.btnNext
    val txtMessage = R.id.txtMessage
    val toolbar_title = R.id.toolbar_title
    val mActivationCode_et = R.id.mActivationCode_et
    val mNeedHelp_tv = R.id.mNeedHelp_tv
    val mConfirm_btn = R.id.mConfirm_btn
    val mDidntGetCodeTimer_tv = R.id.mDidntGetCodeTimer_tv
    val mResendAgain_tv = R.id.mResendAgain_tv
    val mInvalid_tv = R.id.mInvalid_tv
    val mHint_tv = R.id.mHint_tv
    val mDidnotGetCode_tv = R.id.mDidnotGetCode_tv
    val mCodeTitle_tv = R.id.mCodeTitle_tv
    val txtLabelPrimary = R.id.txtLabelPrimary
    val tvTitle = R.id.tvTitle
    // The content subscriptions use the services layout: its list, its "go" link and its empty text.
    val rvActiveContents = R.id.listRV
    val tvBack = R.id.txtGoHome
    val tvNoActiveContents = R.id.txtNoServices
    val txtShowDetails = R.id.txtShowDetails
    val txtHideDetails = R.id.txtHideDetails
    val paymentBreakdown = R.id.paymentBreakdown
    val btnPay = R.id.btnPay
    val txtDataAmount = R.id.txtDataAmount
    val lblPckg = R.id.lblPckg
    val txtPckgPrice = R.id.txtPckgPrice
    val txtRechargeAmt = R.id.txtRechargeAmt
    val txtVatAmt = R.id.txtVatAmt
}
