package com.norrifen.activity.core.extension

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** A one-character field of a code: once it holds its character, focus moves to next and onFilled runs. */
fun EditText.doBeforeTextChanged(onFilled: () -> Unit, next: EditText? = null) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if (s?.length == 1) {
            next?.requestFocus()
            onFilled()
        }
    }
})

/** Delete on an empty field clears the previous one and moves focus there. */
fun EditText.onDeletePressed(self: EditText, previous: EditText? = null) = setOnKeyListener { _, keyCode, event ->
    if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && self.text.isNullOrEmpty() && previous != null) {
        previous.text?.clear()
        previous.requestFocus()
        true
    } else false
}

fun View.showSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
