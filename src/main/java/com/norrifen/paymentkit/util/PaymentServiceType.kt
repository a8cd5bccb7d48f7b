/*
 * Payment service types, each paired with a serviceType string; several strings differ from the
 * constant names in casing or spelling, such as DataAddon.
 */
package com.norrifen.paymentkit.util

/**
 * Types of payment services.
 */
enum class PaymentServiceType(val serviceType: String) {
    PAYMENT_BUY_ADDON("BUY_ADDON"),

    PAYMENT_DATA_ADDON("DataAddon"),

    PAYMENT_PREPAID_ADDON("PREPAID_ADDON"),

    PAYMENT_RENEW_ADDON("RENEW_ADDON"),

    PAYMENT_ONLINE_SALES("ONLINESALES"),

    ROAMING_DEPOSIT("ROAMING_DEPOSIT"),

    PAYMENT_GSM("GSM"),

    PAYMENT_CONNECT("CONNECT"),

    PAYMENT_FTTH("FTTH");
}
