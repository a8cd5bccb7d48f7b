/*
 * Rewrites, checks and shortens mobile numbers by matching regex prefixes.
 */
package com.norrifen.serviceskit.core

internal object MSISDNUtils {

    fun generalizeMsisdn(msisdn: String): String {
        // Only a leading 05 is replaced, so 0512345678 becomes 966512345678. Other inputs come
        // back unchanged.
        val regex = Regex("^05")
        return msisdn.replace(regex,"9665")
    }

    fun isValidMSISDN(msisdn: String): Boolean {
        // Anchored at both ends, so nothing may follow the number.
        val regex = Regex("^(05\\d{8}|966\\d{9}|00966\\d{9}|\\+966\\d{9})$")
        return regex.containsMatchIn(msisdn)
    }

    fun prettifyMSISDN(msisdn: String): String {
        val regex = Regex("^(9665|009665|\\+9665)")
        return msisdn.replace(regex, "05")
    }
}
