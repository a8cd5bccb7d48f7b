/*
 * Registers a JCA provider named "AndroidKeyStore" so that key-store code can run on the JVM in
 * unit tests. Its KeyStore and its AES KeyGenerator share one in-memory map. Generator takes the
 * alias from a KeyGenParameterSpec, makes a plain AES key and files it under that alias, and Store
 * then serves that key back by alias. install must run before any code asks for the provider, and
 * it may be called any number of times.
 */
package com.norrifen.activity.features.login

import android.security.keystore.KeyGenParameterSpec
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** The JVM has no Android key store: this one keeps AES keys in memory under the same provider name. */
object FakeAndroidKeyStore {
    /**
     * Lives as long as the JVM because it belongs to an object, so keys stay between tests that
     * run in the same process.
     */
    val keys = mutableMapOf<String, Key>()

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        // The creation date is not recorded, so every call returns the current time.
        override fun engineGetCreationDate(alias: String?) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) {}
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        /**
         * Only the alias is read from the spec; purposes, block modes and other settings are
         * ignored. Any other spec type fails the cast with a ClassCastException.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * KeyGenerator.getInstance without a provider name searches providers in preference order.
         * install appends this provider at the end, so the platform's own AES generator is found
         * first and this method does not call itself.
         */
        override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance("AES").generateKey().also { keys[alias] = it }
    }

    fun install() {
        // The security provider list is global to the JVM, so the name check lets every test's
        // setup call install without registering a second copy.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "test key store") {
            init {
                // JCA creates Store and Generator from these class names by reflection with
                // no-argument constructors, which is why they are nested classes and not inner
                // classes.
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyGenerator.AES", Generator::class.java.name)
            }
        })
        // BouncyCastle is added only in the same call that adds the fake provider, so the early
        // return above skips it too.
        Security.addProvider(BouncyCastleProvider())
    }
}
