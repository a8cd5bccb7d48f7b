/*
 * Enumerates support entry kinds, from how-to guides and USSD or SMS codes to complaints and
 * policy pages.
 */
package com.norrifen.activity.features.support.data

enum class SupportType {
    SUPPORT_HOW_TO,
    SUPPORT_USSD_CODES,
    SUPPORT_SMS_COMMANDS,
    SUPPORT_CONTACT_US,
    SUPPORT_STORE_LOCATOR,
    CHECK_COMPLAINT_STATUS,
    SUPPORT_COMPLAINTS_MANAGEMENT,
    HELP_WITH_ISSUE,
    SUPPORT_WEBVIEW,
    PRIVACY_POLICY,
    TERMS_CONDITIONS
}
