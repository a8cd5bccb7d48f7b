package com.norrifen.activity.core.utils

/** The rules for numbers typed on the sign-in screens. */
object InputValidator {

    /** A mobile line: signs in with an SMS code. */
    fun isQuickLoginNumber(msisdn: String) = Regex("05\\d{8}").matches(msisdn)

    /** Another line of the operator (data, fixed): signs in with the owner's ID. */
    fun isLoginNumber(msisdn: String) = Regex("0[1-9]\\d{8}").matches(msisdn)

    /** A resident's Iqama number: 10 digits starting with 2. */
    fun isValidIqamaId(id: String) = Regex("2\\d{9}").matches(id)

    /** A citizen's national ID: 10 digits starting with 1. */
    fun isValidNationalId(id: String) = Regex("1\\d{9}").matches(id)

    /** A mobile number shown in groups, e.g. 050 123 4567. */
    fun formatMsisdn(msisdn: String?): String =
        msisdn?.takeIf { it.length == 10 }?.let { "${it.substring(0, 3)} ${it.substring(3, 6)} ${it.substring(6)}" } ?: msisdn ?: ""
}
