/*
 * Shows a bank page in a WebView and pulls a PaRes value out of the page's markup. showBankPage
 * stores the listeners, installs the WebView clients and the HtmlViewer bridge, then loads the
 * given HTML. After each finished page, and after each console message, JavaScript passes the
 * whole document back through the bridge into parsePaRes while no key has been found. parsePaRes
 * reports the first non-empty key to the listener and switches the view to its loading state.
 * keyFetched is the shared flag that stops both extraction and further script injection.
 */
package com.norrifen.paymentkit.customviews

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.marozzi.roundbutton.RoundButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.norrifen.paymentkit.AppResIds
import com.norrifen.paymentkit.AppResLayouts

import com.norrifen.paymentkit.extensions.ViewVisibilityUtils

class PaymentProcessView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Lookups are memoised by resource id, but getOrPut treats a stored null as missing, so an id
     * that findViewById did not resolve is looked up again on every call.
     */
    val cachedViews: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Set to true before the listener is called, so a later dump of the same or another page
     * cannot deliver a second key; nothing in this class sets it back to false.
     */
    var keyFetched: Boolean = false
    private var job = SupervisorJob()
    /**
     * Coroutines started here run on the main thread, which lets updatePaymentProcessingUI touch
     * views when parsePaRes runs on the JavaScript bridge's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private var fetchPaResKeyListener: PaResKeyListener? = null
    private var eventListener: PaymentEventListener? = null

    /**
     * This is the single callback for both the right-action tap and the hardware back key.
     */
    interface PaymentEventListener {
        fun onBackRequested()
    }

    init {
        initView(context, attrs)
    }

    private fun initView(
        context: Context, attrs: AttributeSet?
    ) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(AppResLayouts.view_payment_process, this, true)
        setupListeners()
    }

    private fun setupListeners() {
        (findCachedView(AppResIds.txtRightAction) as AppCompatTextView?)?.setOnClickListener { onBackClick(it) }
        ViewVisibilityUtils.makeInvisible(findCachedView(AppResIds.txtBack) as AppCompatTextView)
        // A View.OnKeyListener only receives keys while this view has focus.
        setOnKeyListener(
            fun(view: View?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                var processed = false
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both key-down and key-up are consumed; one press asks once, on key-up.
                    if (keyEvent?.action == KeyEvent.ACTION_UP) eventListener?.onBackRequested()
                    processed = true
                }
                return processed
            })
    }

    private fun onBackClick(view: View?) {
        eventListener?.onBackRequested()
    }

    /**
     * Puts the view into its post-key state: the toolbar texts and the WebView are hidden, and
     * only the loading layout stays visible.
     */
    private fun updateViewVisibility() {
        ViewVisibilityUtils.hide(findCachedView(AppResIds.txtBack) as AppCompatTextView)
        ViewVisibilityUtils.hide(findCachedView(AppResIds.txtRightAction) as AppCompatTextView)
        ViewVisibilityUtils.hide(findCachedView(AppResIds.mWebView) as WebView)
        ViewVisibilityUtils.show(findCachedView(AppResIds.mLoadingView_rl) as LinearLayout)
    }

    fun findCachedView(resId: Int): View? = cachedViews.getOrPut(resId) { findViewById(resId) }

    private fun updatePaymentProcessingUI() {
        scope.launch {
            withContext(Dispatchers.Main) {
                updateViewVisibility()
            }
        }
    }

    private fun startRoundButtonAnim(view: PaymentProcessView) {
        val roundButton = view.findCachedView(AppResIds.roundButton) as RoundButton
        roundButton.startAnimation()
    }

    private fun stopRoundButtonAnim(view: PaymentProcessView) {
        val roundButton = view.findCachedView(AppResIds.roundButton) as RoundButton
        roundButton.stopAnimation()
    }

    /**
     * The exact empty hidden input is tested first and ignores case, so a form whose PaRes field
     * is still blank leaves keyFetched false and the page keeps being dumped. Example:
     * `name="PaRes" value="ab\ncd">` gives startIndex at `value="`; adding 7 skips those seven
     * characters, the text runs up to `">`, and removing newlines yields "abcd".
     */
    fun parsePaRes(msg: String) {
        if (msg.contains("<input type=\"hidden\" id=\"PaRes\" name=\"PaRes\" value=\"\">",ignoreCase = true)) {
            // ignore empty data
        } else if (msg.contains(
                "name=\"PaRes\"", ignoreCase = false
            ) && !keyFetched
        ) {
            keyFetched = true
            val keyWordIndex: Int = msg.indexOf("name=\"PaRes\"", startIndex = 0, ignoreCase = false)
            val startIndex: Int = msg.indexOf("value=\"", startIndex = keyWordIndex, ignoreCase = false)
            val endIndex: Int = msg.indexOf("\">", startIndex = startIndex, ignoreCase = false)
            val tempKey =
                msg.substring(startIndex + 7, endIndex)
            val key = tempKey.replace("\n", "")
            fetchPaResKeyListener?.onPaResFetched(key)
            updatePaymentProcessingUI()
        } else if (msg.contains(
                "Name - PaRes,", ignoreCase = false
            ) && !keyFetched
        ) {
            keyFetched = true
            val keyWordIndex: Int = msg.indexOf("Name - PaRes,", startIndex = 0, ignoreCase = false)
            // Text form example: "Name - PaRes, Value - XYZ Post" skips the eight characters of
            // "Value - " and stops at "Post", giving "XYZ " with its trailing space kept.
            val startIndex: Int = msg.indexOf("Value - ", startIndex = keyWordIndex, ignoreCase = false)
            val endIndex: Int = msg.indexOf("Post", startIndex = startIndex, ignoreCase = false)
            val tempKey: String = msg.substring(startIndex + 8, endIndex)
            val key: String = tempKey.replace("\n", "")
            fetchPaResKeyListener?.onPaResFetched(key)
            updatePaymentProcessingUI()
        }
    }

    /**
     * The order matters because the bridge is added before loadData, so the first page's injected
     * script can already reach HtmlViewer. A null htmlResponse loads an empty page.
     */
    fun showBankPage(
        title: String,
        htmlResponse: String?,
        fetchPaResKeyListener: PaResKeyListener,
        eventListener: PaymentEventListener,
        returnURL: String
    ) {
        this.fetchPaResKeyListener = fetchPaResKeyListener
        this.eventListener = eventListener
        ViewVisibilityUtils.show(findCachedView(AppResIds.txtRightAction) as AppCompatTextView)
        val idWebView = AppResIds.mWebView
        ViewVisibilityUtils.show(findCachedView(idWebView) as WebView)
        // CookieManager is a process-wide singleton, so this turns on cookie acceptance for every
        // WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true)
        (findCachedView(idWebView) as WebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(
                view: WebView,
                url: String
            ) {
                GlobalScope.launch(Dispatchers.Main) {
                    val loadingLayout = findCachedView(AppResIds.mLoadingView_rl) as LinearLayout?
                    if (url.contains(returnURL, true)) {
                        loadingLayout?.let {
                            ViewVisibilityUtils.show(it)
                        }

                    } else loadingLayout?.let {
                        ViewVisibilityUtils.hide(it)
                    }
                    if (!keyFetched) {
                        // The script wraps the document's innerHTML in html tags and hands it to
                        // the HtmlViewer bridge, which forwards it to parsePaRes.
                        view.loadUrl("javascript:HtmlViewer.showHTML" + "('<html>'+document.getElementsByTagName(" + "'html')[0].innerHTML+'</html>');");
                    }
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(
                view: WebView?, url: String?, favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                findCachedView(AppResIds.mLoadingView_rl)?.let {
                    ViewVisibilityUtils.show(it)
                }
            }
        }
        (findCachedView(idWebView) as WebView).webChromeClient = object : WebChromeClient() {
            // Any console output from the page triggers another dump while no key has been found.
            // Returning true marks the message as handled.
            override fun onConsoleMessage(cmsg: ConsoleMessage): Boolean {
                cmsg.message()
                if (!keyFetched) {
                    (findCachedView(idWebView) as WebView).loadUrl(
                        "javascript:HtmlViewer.showHTML"
                                + "('<html>'+document.getElementsByTagName("
                                + "'html')[0].innerHTML+'</html>');"
                    )
                }
                return true
            }
        }
        (findCachedView(idWebView) as WebView).settings.builtInZoomControls = true
        (findCachedView(idWebView) as WebView).settings.displayZoomControls = false
        (findCachedView(idWebView) as WebView).settings.javaScriptCanOpenWindowsAutomatically =
            true
        (findCachedView(idWebView) as WebView).settings.javaScriptEnabled = true
        (findCachedView(idWebView) as WebView).addJavascriptInterface(
            HtmlViewerBridge(), "HtmlViewer"
        )
        // Kotlin's toByteArray encodes in UTF-8, which matches the charset declared in the MIME
        // type passed to loadData.
        val data = Base64.encodeToString(htmlResponse.orEmpty().toByteArray(), Base64.DEFAULT)
        (findCachedView(idWebView) as WebView).loadData(data, "text/html; charset=UTF-8", "base64")
    }

    /**
     * Visibility changes at once, while the animation starts 500 ms later through the button's
     * message queue. hideProcessing uses the same delay, so a stop that is posted later runs after
     * an earlier start.
     */
    fun showProcessing() {
        (findCachedView(AppResIds.roundButton) as RoundButton).postDelayed(
            { startRoundButtonAnim(this) }, 500L
        )
        ViewVisibilityUtils.show(this)

    }

    fun hideProcessing() {
        ViewVisibilityUtils.hide(this)
        (findCachedView(AppResIds.roundButton) as RoundButton).postDelayed({ stopRoundButtonAnim(this) }, 500L)

    }

    inner class HtmlViewerBridge {
        @JavascriptInterface
        fun showHTML(html: String) {
            parsePaRes(html)
        }
    }
}
