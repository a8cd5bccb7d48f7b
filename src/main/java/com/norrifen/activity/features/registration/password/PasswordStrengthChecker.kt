package com.norrifen.activity.features.registration.password

/**
 * Rates a password. STRONG, the least the backend takes: eight characters or more with a lower-case
 * letter, a capital and a digit; VERY_STRONG adds a symbol and reaches twelve characters.
 */
object PasswordStrengthChecker {
    fun check(password: String): PasswordStrength {
        val lower = password.any { it.isLowerCase() }
        val upper = password.any { it.isUpperCase() }
        val digit = password.any { it.isDigit() }
        val symbol = password.any { !it.isLetterOrDigit() }
        val classes = listOf(lower, upper, digit, symbol).count { it }
        return when {
            password.length < 8 || classes < 2 -> PasswordStrength.WEAK
            classes == 4 && password.length >= 12 -> PasswordStrength.VERY_STRONG
            lower && upper && digit -> PasswordStrength.STRONG
            else -> PasswordStrength.MEDIUM
        }
    }
}
