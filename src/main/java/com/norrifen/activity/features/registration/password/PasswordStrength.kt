/*
 * Password strength levels, declared from weakest to strongest.
 */
package com.norrifen.activity.features.registration.password

enum class PasswordStrength { WEAK, MEDIUM, STRONG, VERY_STRONG }
