/*
 * Provides a thumbs-up/thumbs-down feedback row that inflates its own layout, takes an optional
 * text colour theme and prompt text from XML attributes, and reports taps through
 * FeedbackActionListener. A thumbs up goes straight to the listener. A thumbs down first opens a
 * rate-us bottom sheet when rate-us is enabled and a host activity was given through
 * setRateUsConfig, and reports thumbs down only after that sheet is answered. Child views are
 * found once by id and kept in viewCache, and all lookups here go through it. The click handlers
 * read the config and listener fields when tapped, so the setters can be called any time before a
 * tap.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.util.StoreAvailability
import com.norrifen.activity.core.util.CommonUtils

class FeedbackView : LinearLayout {

    /**
     * The numeric value is the integer stored in the feedbackTheme attribute.
     */
    enum class Theme(val value: Int) {
        LIGHT_THEME(0),
        DARK_THEME(1);

        companion object {
            fun fromValue(value: Int): Theme {
                // Unknown values fall back to DARK_THEME, so fromValue(5) returns DARK_THEME.
                return values().find { it.value == value } ?: DARK_THEME
            }
        }
    }

    /**
     * setTheme is only applied when XML attributes are present, so a view built in code keeps the
     * layout's own text colours.
     */
    private var theme = Theme.DARK_THEME

    private var rateUsEnabled = true
    private var hostActivity: FragmentActivity? = null
    private var actionListener: FeedbackActionListener? = null

    val viewCache = LinkedHashMap<Int, View>()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * All three constructors route here. The layout must be inflated and attached to this view
     * before any getCachedView call, or the lookups return null and the non-null casts throw.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.custom_feedback_view, this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackView)
            // Default 1 means DARK_THEME when the attribute is absent.
            theme = Theme.fromValue(typedArray.getInt(R.styleable.FeedbackView_feedbackTheme, 1))
            setTheme(theme)
            typedArray.getString(R.styleable.FeedbackView_feedbackText)?.let {
                (getCachedView(ViewIds.feedbackViewTextView) as AppCompatTextView).text = it
            }
            // The typed array must not be read after it is recycled, so every attribute is read
            // first.
            typedArray.recycle()
        }

        (getCachedView(ViewIds.feedbackViewThumbsUp) as AppCompatImageView).setOnClickListener {
            actionListener?.onThumbsUp()
        }

        (getCachedView(ViewIds.feedbackViewThumbsDown) as AppCompatImageView).setOnClickListener {
            // Without a host activity there is no fragment manager to show the sheet, so the tap
            // becomes a plain thumbs-down callback.
            if (rateUsEnabled && hostActivity != null) {
                BottomSheetRateUsDialog().apply {
                    setActionListener(object: BottomSheetRateUsDialog.RateUsActionListener {
                        override fun onRateUs() {
                            launchStore()
                            // Opening the store also stores false under the rate-us preference
                            // key. This view never reads that key itself.
                            AppPreferences.getInstance().putBooleanValue("RATE_US_NORRIFEN", false)
                            dismiss()
                            // With either answer, the listener hears thumbs down only after the
                            // sheet is dismissed.
                            actionListener?.onThumbsDown()
                        }

                        override fun onLater() {
                            dismiss()
                            actionListener?.onThumbsDown()
                        }
                    })
                    // hostActivity was checked as non-null above, and setRateUsConfig only accepts
                    // a non-null activity.
                    show(hostActivity?.supportFragmentManager!!, "BottomSheetRateUsDialog")
                }
            } else {
                actionListener?.onThumbsDown()
            }
        }
    }

    /**
     * Picks a store link depending on whether the alternate store is available, and opens it with
     * ACTION_VIEW from this view's context.
     */
    private fun launchStore() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            val universalLinkString = if (StoreAvailability.isHuaweiStoreAvailable(context)){
                "https://appgallery.huawei.com/app/APPGALLERY_APP_ID"
            } else {
                "https://play.google.com/store/apps/details?id=com.norrifen.activity"
            }
            data = CommonUtils.parseUri(universalLinkString)
        }
        context.startActivity(intent)
    }

    /**
     * DARK_THEME gives black text and LIGHT_THEME gives white text. Both the prompt and the
     * updated-state text views are recoloured.
     */
    private fun setTheme(theme: Theme) {
        when (theme) {
            Theme.DARK_THEME -> {
                (getCachedView(ViewIds.feedbackViewTextView) as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                (getCachedView(ViewIds.feedbackViewUpdatedTextView) as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            }
            Theme.LIGHT_THEME -> {
                (getCachedView(ViewIds.feedbackViewTextView) as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                (getCachedView(ViewIds.feedbackViewUpdatedTextView) as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            }
        }
    }

    /**
     * Swaps the visible container from the feedback prompt to the success state.
     */
    fun showSuccessState() {
        (getCachedView(ViewIds.clFeedback) as ConstraintLayout).hide()
        (getCachedView(ViewIds.clFeedbackSuccess) as ConstraintLayout).show()
    }

    fun setRateUsConfig(showRateUs: Boolean, fragmentActivity: FragmentActivity) {
        this.rateUsEnabled = showRateUs
        this.hostActivity = fragmentActivity
    }

    fun setOnFeedbackActionListener(feedbackActionListener: FeedbackActionListener) {
        this.actionListener = feedbackActionListener
    }

    interface FeedbackActionListener {
        fun onThumbsUp()
        fun onThumbsDown()
    }

    /**
     * A cache hit returns the stored view. Otherwise findViewById searches the children, and only
     * non-null results are cached, so a missing id is searched again on every call and returns
     * null.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
