/* Stand-in for the 3-D Secure 2 SDK around com.brirara.android.AuthActivity (not on Maven Central): the transaction state, the directory servers a card can be authenticated with (chosen from the card's number), the presenter that asks the user to pick one, and the resource holders. */
package com.brirara.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.norrifen.activity.R
import java.io.Serializable

open class BaseActivity : AppCompatActivity() {
    /** The transaction is gone: the authentication ends, cancelled. */
    open fun onTransactionLost(transactionId: String?) {
        setResult(Activity.RESULT_CANCELED, Intent().putExtra("transactionId", transactionId))
        finish()
    }
}

/** What the authentication is for: the transaction and the card it authenticates. */
class AuthData(val transactionId: String, val cardNumber: String) : Serializable

class Transaction(val id: String)

class TransactionState {
    @JvmField var transaction: Transaction? = null
}

class DirectoryServerItem(val dsIdentifier: String)

class DirectoryServerEntry(val name: String, val logoBitmap: Bitmap?, val logoResId: Int)

class UsdkThreeDS2ServiceImpl private constructor() {
    @JvmField val directoryServerEntries: Map<String, DirectoryServerEntry> = mapOf(
        MADA to DirectoryServerEntry("mada", null, R.drawable.ic_mada),
        VISA to DirectoryServerEntry("Visa", null, R.drawable.ic_visa),
        MASTERCARD to DirectoryServerEntry("Mastercard", null, R.drawable.ic_mastercard)
    )

    companion object {
        const val MADA = "A000000228"
        const val VISA = "A000000003"
        const val MASTERCARD = "A000000004"
        private val instance = UsdkThreeDS2ServiceImpl()
        private val state = TransactionState()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun getTransactionState(): Any = state
    }
}

/** Finds the directory servers that support the card, and lets the user pick one when there are several. */
class AuthPresenter(private val activity: AuthActivity, private val service: UsdkThreeDS2ServiceImpl) {
    interface AuthListener {
        fun onDirectoryServerSelected(item: DirectoryServerItem)
        fun onCancelled()
    }

    private var authData: AuthData? = null
    private var supportedVersionByDsResponse: String? = null

    private val listener = object : AuthListener {
        override fun onDirectoryServerSelected(item: DirectoryServerItem) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("dsIdentifier", item.dsIdentifier).putExtra("transactionId", getTransactionId()))
            activity.finish()
        }

        override fun onCancelled() {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    fun start(authData: AuthData) { this.authData = authData }

    fun getTransactionId(): String? = authData?.transactionId

    fun getSupportedVersionByDsResponse(): String? = supportedVersionByDsResponse

    /** Co-badged cards (a mada range with a scheme's) are supported by two directory servers. */
    fun requestVersion(state: TransactionState) {
        val number = authData?.cardNumber.orEmpty()
        val scheme = when (number.firstOrNull()) { '4' -> UsdkThreeDS2ServiceImpl.VISA; '5', '2' -> UsdkThreeDS2ServiceImpl.MASTERCARD; else -> null }
        val mada = MADA_BINS.any { number.startsWith(it) }
        val servers = listOfNotNull(UsdkThreeDS2ServiceImpl.MADA.takeIf { mada }, scheme)
        if (servers.isEmpty()) throw IllegalArgumentException("No directory server supports this card")
        supportedVersionByDsResponse = Gson().toJson(servers)
        show(servers)
    }

    fun restoreSupportedVersion(response: String, state: TransactionState) {
        supportedVersionByDsResponse = response
        show(Gson().fromJson(response, Array<String>::class.java).toList())
    }

    private fun show(servers: List<String>) {
        val items = servers.map { DirectoryServerItem(it) }
        if (items.size == 1) listener.onDirectoryServerSelected(items[0]) else activity.showDirectoryServerDialog(activity, items, listener)
    }

    fun handleError(e: Exception, state: TransactionState) {
        activity.setResult(Activity.RESULT_CANCELED, Intent().putExtra("error", e.message))
        activity.finish()
    }

    fun release() { authData = null }

    companion object {
        private val MADA_BINS = listOf("588845", "440647", "440795", "446404", "457865", "968208", "636120", "417633", "468540", "468541")
    }
}

class LocalBioAuth

class BitmapUtils private constructor() {
    fun <T> fromJson(json: String, type: Class<T>): T = Gson().fromJson(json, type)

    companion object {
        private val instance = BitmapUtils()
        @JvmStatic fun getInstance() = instance
        /** The height that keeps the ratio at the given width. */
        @JvmStatic fun computeScaledHeight(height: Int, width: Int, targetWidth: Int): Int = height * targetWidth / width
    }
}

object Layouts {
    @JvmField val dialog_directory_servers = R.layout.dialog_directory_servers
    @JvmField val activity_auth = R.layout.activity_auth
}

object Ids {
    @JvmField val radio_group = R.id.radio_group
}

object Dimens {
    @JvmField val DIRECTORY_SERVER_TEXT_SIZE = R.dimen.threeds_directory_server_text_size
    @JvmField val LOGO_SIZE = R.dimen.threeds_logo_size
}

object StringRes {
    @JvmField val CANCEL = R.string.threeds_cancel
    @JvmField val NO_DIRECTORY_SERVER_SELECTED = R.string.threeds_no_directory_server_selected
}
