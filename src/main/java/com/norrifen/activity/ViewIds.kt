package com.norrifen.activity

/** View ids read by EnvironmentActivity; each radio button is the one whose id sets its URL. */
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
}
