package com.norrifen.paymentkit.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat


import com.norrifen.paymentkit.AppResDrawables
import com.norrifen.paymentkit.AppResIds
import com.norrifen.paymentkit.AppResLayouts
import com.norrifen.paymentkit.AppResStyleables

/**
 * Class representing toolbar
 *
 * @param context Context [Context]
 * @param attrs Attribute set [AttributeSet]
 * @param defStyleAttr style [Int]
 */
class PaymentSupportToolBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val cachedViews = mutableMapOf<Int, View?>()

    private lateinit var txtBack: TextView
    private lateinit var txtScreenTitle: TextView
    private lateinit var ibtnRightAction: ImageButton
    private lateinit var btnRightTextAction: TextView

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(AppResLayouts.view_support_toolbar, this, true)

        txtBack = view.findViewById(AppResIds.txtBack)
        txtScreenTitle = view.findViewById(AppResIds.txtScreenTitle)
        ibtnRightAction = view.findViewById(AppResIds.ibtnRightAction)
        btnRightTextAction = view.findViewById(AppResIds.btnRightTextAction)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, AppResStyleables.SupportToolBar)
            txtScreenTitle.text = typedArray.getString(AppResStyleables.SupportToolBar_screenTitle).orEmpty()
            val barButtonState =
                typedArray.getInt(AppResStyleables.SupportToolBar_rightActionVisibility, -1)
            if (barButtonState != -1) {
                ibtnRightAction.visibility =
                    barButtonState
            }
            typedArray.recycle()
        }

        txtBack.setOnClickListener { onBackClick() }
        ibtnRightAction.setOnClickListener { onRightActionClick() }
        btnRightTextAction.setOnClickListener { onRightTextActionClick() }

    }


    private fun onBackClick() {
        // No action on click
    }

    private fun onRightActionClick() {
        // No action on click
    }

    private fun onRightTextActionClick() {
        // No action on click
    }


    /**
     * Sets the toolbar title
     *
     * @param title the title to be assigned to the toolbar
     */
    fun setTitle(title: String) {
        txtScreenTitle.text = title
    }

    /**
     *
     * Sets the title size.
     *
     * @param size the size to be assigned to the title
     */
    fun setTitleSize(size: Float) {
        txtScreenTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        txtScreenTitle.setPadding(0, 0, 0, 0)
    }

    /**
     * Sets the tint of the toolbar
     *
     * @param tint to be applied to toolbar
     */
    fun setToolbarTint(@ColorRes tint: Int) {
        txtScreenTitle.setTextColor(ContextCompat.getColor(context, tint))
        txtBack.setTextColor(ContextCompat.getColor(context, tint))
        val backButtonDrawable =
            ContextCompat.getDrawable(context, AppResDrawables.ic_back)!!
        DrawableCompat.setTint(backButtonDrawable, ContextCompat.getColor(context, tint))
        DrawableCompat.setTintMode(backButtonDrawable, PorterDuff.Mode.SRC_IN)
        txtBack.setCompoundDrawablesRelativeWithIntrinsicBounds(backButtonDrawable, null, null, null)
    }

    /**
     * Accepts a back press listener; the listener is not stored or used.
     *
     * @param listener the back press listener
     */
    fun setOnBackPressListener(listener: ToolBarBackPressListener) {

    }

    /**
     * Marker interface for back press listeners
     */
    interface ToolBarBackPressListener
}
