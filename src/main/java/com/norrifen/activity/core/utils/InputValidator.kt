package com.norrifen.activity.core.utils

import android.util.Patterns

/** The rules for numbers typed on the sign-in screens. */
object InputValidator {

    /** A mobile line: signs in with an SMS code. */
    fun isQuickLoginNumber(msisdn: String) = Regex("05\\d{8}").matches(msisdn)

    /** Another line of the operator (data, fixed): signs in with the owner's ID. */
    fun isLoginNumber(msisdn: String) = Regex("0[1-46-9]\\d{8}").matches(msisdn)

    /** A resident's Iqama number: 10 digits starting with 2. */
    fun isValidIqamaId(id: String) = Regex("2\\d{9}").matches(id)

    /** A citizen's national ID: 10 digits starting with 1. */
    fun isValidNationalId(id: String) = Regex("1\\d{9}").matches(id)

    /** A username: a letter, then 2 to 29 letters, digits, dots or underscores. */
    fun isValidUsername(username: String) = Regex("[A-Za-z][A-Za-z0-9._]{2,29}").matches(username)

    /** A mobile number written 05XXXXXXXX or 9665XXXXXXXX. */
    fun isValidMsisdn(msisdn: String) = Regex("(05|9665)\\d{8}").matches(msisdn)

    /** A mobile number written without its leading 0: 5XXXXXXXX. */
    fun isAlternativeMsisdn(msisdn: String) = Regex("5\\d{8}").matches(msisdn)

    fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** A mobile number shown in groups, e.g. 050 123 4567. */
    fun formatMsisdn(msisdn: String?): String =
        msisdn?.takeIf { it.length == 10 }?.let { "${it.substring(0, 3)} ${it.substring(3, 6)} ${it.substring(6)}" } ?: msisdn ?: ""
}
