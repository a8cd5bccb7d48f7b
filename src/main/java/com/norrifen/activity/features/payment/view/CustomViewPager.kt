/*
 * Wraps ViewPager so that finger swipes change pages only while pagingEnabled is true. The flag
 * starts false, so swiping stays off until setPagingEnabled or setSwipeenabled turns it on; both
 * write that same flag.
 */
package com.norrifen.activity.features.payment.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    private var pagingEnabled : Boolean = false
    var views: MutableMap<Int, View> = mutableMapOf()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){

    }

    /**
     * Returning false here lets child views keep the touch, and the false from onTouchEvent keeps
     * the pager from dragging.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return when (pagingEnabled) {
            true -> super.onInterceptTouchEvent(event)
            false -> false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (pagingEnabled) {
            true -> super.onTouchEvent(event)
            false -> false
        }
    }

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    fun setSwipeenabled(enabled: Boolean) {
        pagingEnabled = enabled
    }
}
