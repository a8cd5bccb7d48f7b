/*
 * Identifies an account by its number; MSISDN is the only account type.
 */
package com.norrifen.serviceskit.services.payment.model.response.entities

class Account(val acctNumber: String, val type: AccountType)

enum class AccountType { MSISDN }
