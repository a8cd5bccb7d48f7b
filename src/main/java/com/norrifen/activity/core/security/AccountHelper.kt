package com.norrifen.activity.core.security

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.norrifen.activity.NorrifenApp

/** The signed-in user's credentials, kept as the app's one account in AccountManager. */
object AccountHelper {
    private const val ACCOUNT_TYPE = "com.norrifen.activity"

    fun getAccountManager(): AccountManager? = AccountManager.get(NorrifenApp.getInstance())

    fun getAccounts(context: Context): Array<Account> = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)

    fun saveAccount(context: Context, username: String, password: String) {
        val manager = AccountManager.get(context)
        getAccounts(context).forEach { manager.removeAccountExplicitly(it) }
        val account = Account(username, ACCOUNT_TYPE)
        manager.addAccountExplicitly(account, null, null)
        manager.setUserData(account, "username", username)
        manager.setUserData(account, "password", password)
    }
}
