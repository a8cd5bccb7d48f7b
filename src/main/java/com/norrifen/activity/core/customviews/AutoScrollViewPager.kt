/*
 * Shows a page carousel above a row of indicator bars and turns the pages on a timer. setAdapter
 * installs the page adapter, sizes the indicator list from the banner's data size and starts a
 * Timer. That Timer's task posts a runnable through a Handler, so page changes run on the
 * Handler's thread. Each page-scroll callback maps the page position onto a data index and redraws
 * the bars. Leaving the window cancels and clears the timer; coming back restarts it only when an
 * adapter is set and no timer is running.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.norrifen.activity.features.shop.view.ShopBannerAdapter
import java.util.Timer
import java.util.TimerTask

/**
 * Vertical stack of a ViewPager2 and a horizontal row of indicator dots. Pages start advancing on
 * their own once an adapter is set, while the view is in a window.
 */
class AutoScrollViewPager(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Assigned in initViews from init, so these are set before any other member runs.
     */
    private lateinit var viewPager2: ViewPager2
    private lateinit var indicatorAdapter: IndicatorAdapter
    private lateinit var indicatorContainer: RecyclerView
    /**
     * Null means no auto-scroll is running; onAttachedToWindow checks this before restarting.
     */
    private var timer: Timer? = null

    init {
        initViews(context, attrs)
    }

    // TimerTask to handle scrolling
    private class PageSwitchTask(private val handler: Handler, private val runnable: Runnable) :
        TimerTask() {
        override fun run() {
            // run() is called on the Timer's background thread, so the page change is handed to
            // the Handler's thread, because views may only be touched on the thread that created
            // them.
            handler.post(runnable)
        }
    }

    private fun startAutoScroll(totalItems: Int) {
        // A Handler built with no Looper argument binds to the Looper of the thread calling
        // startAutoScroll.
        val handler = Handler()
        val runnable = Runnable {
            // With 4 items the pages go 0, 1, 2, 3, then back to 0.
            if (viewPager2.currentItem == totalItems - 1) {
                // If at the last item, loop back to the first item
                viewPager2.currentItem = 0
            } else {
                // Move to the next item
                viewPager2.setCurrentItem(viewPager2.currentItem + 1, true)
            }
        }

        // A new adapter replaces the timer of the last one.
        timer?.cancel()
        timer = Timer()
        // The first switch comes 500 ms after scheduling, then one every 3000 ms.
        timer?.schedule(PageSwitchTask(handler, runnable), 500L, 3000L) // 500 ms delay, 3000 ms interval
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pages stopped when the view left the window go on when it is shown again.
        viewPager2.adapter?.let { if (timer == null) startAutoScroll(it.itemCount) }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        // Clearing the field lets onAttachedToWindow see that scrolling has stopped.
        timer = null
        super.onDetachedFromWindow()
    }


    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Vertical order puts the pager above the indicator row, in the order of the addView
        // calls.
        orientation = VERTICAL

        viewPager2 = ViewPager2(context)
        val viewPagerParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Leaves a 36 dp gap under the pager.
            setMargins(0, 0, 0, dpToPx(36))
        }
        addView(viewPager2, viewPagerParams)

        val leftMargin = dpToPx(0)
        val rightMargin = dpToPx(8)
        val bottomMargin = dpToPx(0)
        val topMargin = dpToPx(0)

        indicatorContainer = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            indicatorAdapter = IndicatorAdapter()
            adapter = indicatorAdapter
        }

        val indicatorParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        }
        addView(indicatorContainer, indicatorParams)

        // onPageScrolled fires many times during one scroll, so the indicator follows the page as
        // it moves, not only when it settles.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                updateIndicator(position)
            }
        })
    }

    /**
     * Only a ShopBannerAdapter with more than one item moves the indicator. The position is taken
     * modulo getDataSize, so with 3 data items position 7 selects bar 1.
     */
    fun updateIndicator(position: Int) {
        synchronized(this) {
            val adapter = viewPager2.adapter
            if (adapter is ShopBannerAdapter) {
                if (adapter.itemCount > 1) {
                    val actualPosition = position % adapter.getDataSize()
                    indicatorAdapter.setSelectedPosition(actualPosition)
                    // Rebinding every bar redraws both the old and the new selected one.
                    indicatorAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * For a ShopBannerAdapter the bar count comes from getDataSize. Any other adapter keeps the
     * previous count. startAutoScroll cancels any earlier timer.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<ShopBannerAdapter.ShopBannerViewHolder>) {
        viewPager2.adapter = adapter

        if (adapter is ShopBannerAdapter) {
            indicatorAdapter.setItemCount(adapter.getDataSize())
        }
        startAutoScroll(adapter.itemCount)
    }

    /**
     * One ImageView per data item. The selected one shows a 40 dp bar, the others a 15 dp bar in
     * the same colour with an alpha byte added, so they look faint.
     */
    class IndicatorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var itemCount: Int = 0
        private var selectedPosition: Int = 0
        /**
         * Computed once when the adapter is built.
         */
        private val dotMargin = dpToPx(4)
        private val selectedDrawable: Drawable
        private val unselectedDrawable: Drawable

        init {
            val selectedDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#008CFF"))
                setSize(dpToPx(40), dpToPx(5)) // Width: 40dp, Height: 5dp
                // A radius of half the 5 dp height turns the short ends into semicircles.
                cornerRadius = dpToPx(5) / 2f // Rounded ends
            }

            // Every bound ImageView shares these two drawable instances.
            this.selectedDrawable = LayerDrawable(arrayOf(selectedDrawable))

            val unselectedDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#4D008CFF"))
                setSize(dpToPx(15), dpToPx(5))
                cornerRadius = dpToPx(5) / 2f
            }

            this.unselectedDrawable = LayerDrawable(arrayOf(unselectedDrawable))

        }


        /**
         * Does not notify the list; updateIndicator calls notifyDataSetChanged after it.
         */
        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        fun setItemCount(count: Int) {
            itemCount = count
        }

        override fun getItemCount(): Int = itemCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Each bar gets 4 dp on every side, so neighbouring bars sit 8 dp apart.
                    setMargins(dotMargin, dotMargin, dotMargin, dotMargin)
                }
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        /**
         * The cast holds because onCreateViewHolder only creates ImageViews.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageDrawable(
                if (selectedPosition == position) selectedDrawable else unselectedDrawable
            )
        }
    }

    companion object {
        /**
         * Uses the system display metrics rather than a Context's, and truncates toward zero: 5 dp
         * at density 2.75 gives 13.75, returned as 13.
         */
        fun dpToPx(dp: Int): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }
}
