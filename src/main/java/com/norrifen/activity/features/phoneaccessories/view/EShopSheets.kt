/*
 * Builds the bottom sheets of a plan purchase in code. Each sheet extends a base that owns a
 * vertical column and appends texts, inputs and buttons to it in call order, so the order of calls
 * in each init block is the order on screen. The sheets only collect input and pass it, with the
 * product id, quantity, variation and cart key they were given, to listener interfaces. The caller
 * therefore moves the flow from plan choice to number check, code entry and cart. The last sheet
 * shows a picture and every attribute option, dimmed when no variation carrying it has stock.
 */
package com.norrifen.activity.features.phoneaccessories.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.loadImage
import com.norrifen.activity.features.eshop.data.remote.response.VariationResponse

/** A bottom sheet of the plan purchase: a column of texts, fields and buttons. */
abstract class EShopSheet(context: Context) : BottomSheetDialog(context) {
    /**
     * Padding values are raw pixels, not dp.
     */
    protected val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }

    /**
     * The column becomes the dialog content when the base is built, and this runs before subclass
     * init blocks, so they can add views to it.
     */
    init { setContentView(column) }

    /**
     * Each helper creates its view, appends it to the column and returns it, so callers can keep
     * it to read input or adjust it.
     */
    protected fun text(value: String, size: Float = 16f) = TextView(context).apply { text = value; textSize = size; column.addView(this) }

    /**
     * hint is a string resource id and type an InputType value.
     */
    protected fun input(id: Int, hint: Int, type: Int) = EditText(context).apply { this.id = id; setHint(hint); inputType = type; column.addView(this) }

    protected fun button(id: Int, label: Int, onClick: () -> Unit) = Button(context).apply { this.id = id; setText(label); setOnClickListener { onClick() }; column.addView(this) }
}

/** The subsidised plans to choose from. */
class PlanSelectionSheet(
    context: Context, selected: String, productId: Int?, quantity: Int, variation: Int, cartKey: String,
    planNames: ArrayList<String>, planIds: ArrayList<String>, listener: PlanSelectionListener
) : EShopSheet(context) {
    interface PlanSelectionListener {
        fun onPlanSelected(context: Context, selectedPlan: String, productId: Int?, itemQuantity: Int, selectedVariation: Int, cartKey: String, offerID: String)
    }

    init {
        text(context.getString(R.string.eshop_choose_plan), 20f)
        val group = RadioGroup(context).apply { id = R.id.rgPlans }
        // Radio ids are 1000 plus the index, so the index can be recovered from the checked id.
        // The button whose name equals selected starts checked.
        planNames.forEachIndexed { i, name -> group.addView(RadioButton(context).apply { id = 1000 + i; text = name; isChecked = name == selected }) }
        column.addView(group)
        button(R.id.btnPlanContinue, R.string.eshop_continue) {
            // With nothing checked, checkedRadioButtonId is -1, giving -1001, which is outside the
            // indices, so the click is ignored. Checking the third plan gives 1002 - 1000 = 2.
            val i = group.checkedRadioButtonId - 1000
            // planIds is read at the same index as planNames, so the two lists must line up.
            if (i in planNames.indices) listener.onPlanSelected(context, planNames[i], productId, quantity, variation, cartKey, planIds[i])
        }
    }
}

/** The number that is to take the plan. */
class PlanCheckNumberSheet(
    context: Context, selectedPlan: String, productId: Int?, quantity: Int, variation: Int, cartKey: String,
    offerID: String, listener: PlanCheckNumberListener
) : EShopSheet(context) {
    interface PlanCheckNumberListener {
        fun onPlanNumberConfirmed(selectedValue: String, productId: Int?, itemQuantity: Int, selectedVariation: Int, cartKey: String, mobileNumber: String, offerID: String)
    }

    init {
        text(selectedPlan, 20f)
        // Phone input type; the typed number is trimmed before it is passed on.
        val number = input(R.id.etPlanNumber, R.string.eshop_mobile_number, InputType.TYPE_CLASS_PHONE)
        button(R.id.btnPlanCheckNumber, R.string.eshop_check_number) {
            listener.onPlanNumberConfirmed(selectedPlan, productId, quantity, variation, cartKey, number.text.toString().trim(), offerID)
        }
    }
}

/** The number may take the plan: send it the SMS code, then enter the code. */
class PlanEligibleSheet(
    context: Context, selectedPlan: String, productId: Int?, quantity: Int, variation: Int, cartKey: String,
    listener: PlanEligibleListener, actionListener: PlanEligibleActionListener
) : EShopSheet(context) {
    interface PlanEligibleListener {
        fun onPlanSubmitted(selectedPlan: String, productId: Int?, itemQuantity: Int, selectedVariation: Int, cartKey: String, otp: Int)
    }

    interface PlanEligibleActionListener {
        fun onPlanCheckConfirmed(selectedPlan: String, productId: Int?)
    }

    init {
        text(context.getString(R.string.eshop_number_eligible, selectedPlan))
        // Sending the code reports only the plan and product; quantity, variation and cart key go
        // with the code submission below.
        button(R.id.btnPlanSendCode, R.string.eshop_send_code) { actionListener.onPlanCheckConfirmed(selectedPlan, productId) }
        val code = input(R.id.etPlanCode, R.string.eshop_sms_code, InputType.TYPE_CLASS_NUMBER)
        button(R.id.btnPlanVerifyCode, R.string.eshop_verify_code) {
            // Text that does not parse as an Int, such as an empty field, makes the click do
            // nothing. A code typed as 0123 is passed on as 123.
            code.text.toString().toIntOrNull()?.let { listener.onPlanSubmitted(selectedPlan, productId, quantity, variation, cartKey, it) }
        }
    }
}

/** The plan's terms, and the plan with the device into the cart. */
class AddPlanToCartSheet(
    context: Context, selectedPlan: String, productId: Int?, quantity: Int, variation: Int, cartKey: String,
    termsAndConditions: String, listener: AddPlanToCartListener
) : EShopSheet(context) {
    interface AddPlanToCartListener {
        fun onCartConfirmed(productId: Int?, itemQuantity: Int, selectedVariation: Int, cartKey: String)
    }

    init {
        text(selectedPlan, 20f)
        text(termsAndConditions)
        // The listener gets product, quantity, variation and cart key; the plan name is shown but
        // not passed on.
        button(R.id.btnPlanAddToCart, R.string.eshop_add_to_cart) { listener.onCartConfirmed(productId, quantity, variation, cartKey) }
    }
}

/** Each option of an attribute with its details and the product's picture. */
class VariationDetailsSheet(
    activity: Activity, variations: List<VariationResponse>, optionDetails: List<String>?, options: List<String>?, imageUrl: String
) : EShopSheet(activity) {
    init {
        // In LayoutParams(-1, 400), -1 is MATCH_PARENT and the height is 400 pixels;
        // ic_default_device is passed to loadImage along with the URL.
        column.addView(ImageView(activity).apply { loadImage(imageUrl, R.drawable.ic_default_device) }, LinearLayout.LayoutParams(-1, 400))
        options?.forEachIndexed { i, option ->
            val inStock = variations.any { v -> v.attributes.any { it.option == option } && (v.stockQuantity ?: 0) > 0 }
            // Details are matched to options by index, and a missing detail shows as empty text.
            // With null options only the image is shown.
            text("$option: ${optionDetails?.getOrNull(i) ?: ""}").alpha = if (inStock) 1f else 0.4f
        }
    }
}
