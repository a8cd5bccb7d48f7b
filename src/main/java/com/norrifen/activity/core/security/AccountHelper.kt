package com.norrifen.activity.core.security

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.norrifen.activity.NorrifenApp
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * The signed-in user's credentials, kept as the app's one account in AccountManager. The password
 * is kept encrypted with a key of the Android key store; without a key store it is not kept.
 */
object AccountHelper {
    private const val ACCOUNT_TYPE = "com.norrifen.activity"
    private const val KEY_NAME = "norrifen_account_key"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    fun getAccountManager(): AccountManager? = AccountManager.get(NorrifenApp.getInstance())

    fun getAccounts(context: Context): Array<Account> = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)

    fun saveAccount(context: Context, username: String, password: String) {
        val manager = AccountManager.get(context)
        getAccounts(context).forEach { manager.removeAccountExplicitly(it) }
        val account = Account(username, ACCOUNT_TYPE)
        manager.addAccountExplicitly(account, null, null)
        manager.setUserData(account, "username", username)
        encrypt(password)?.let { manager.setUserData(account, "password", it) }
    }

    /** The stored account's password, decrypted; null when there is none or it can't be read. */
    fun getPassword(context: Context): String? = try {
        val stored = Base64.decode(AccountManager.get(context).getUserData(getAccounts(context)[0], "password"), Base64.NO_WRAP)
        Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, stored, 0, 12)) }
            .doFinal(stored, 12, stored.size - 12).toString(Charsets.UTF_8)
    } catch (exception: Exception) {
        null
    }

    /** The key store's initialisation vector followed by the encrypted text, in Base64. */
    private fun encrypt(text: String): String? = try {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key()) }
        Base64.encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    } catch (exception: Exception) {
        null
    }

    private fun key(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        return keyStore.getKey(KEY_NAME, null) as SecretKey? ?: KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            .apply {
                init(
                    KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build()
                )
            }.generateKey()
    }
}
