/*
 * Stand-in for CrystalRangeSeekbar (com.crystal:crystalrangeseekbar, not served by Maven Central):
 * a bar with a min and a max thumb, snapped to steps, with the members the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * The library reads its own XML attributes, such as range and colours. This stub passes attrs only
 * to View, so a layout cannot set its range, and it always draws with its fixed colours.
 */
class CrystalRangeSeekbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    object DataType { const val LONG = 0; const val DOUBLE = 1; const val INTEGER = 2; const val FLOAT = 3 }

    private var minValue = 0f
    private var maxValue = 100f
    private var minStartValue = 0f
    private var maxStartValue = 100f
    private var steps = -1f
    private var dataType = DataType.INTEGER
    private var selectedMin = 0f
    private var selectedMax = 100f
    private var thumb = 0
    private var listener: OnRangeSeekbarChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pad get() = 12 * resources.displayMetrics.density

    fun setMinValue(value: Float): CrystalRangeSeekbar { minValue = value; return this }
    fun setMaxValue(value: Float): CrystalRangeSeekbar { maxValue = value; return this }
    fun setMinStartValue(value: Float): CrystalRangeSeekbar { minStartValue = value; return this }
    fun setMaxStartValue(value: Float): CrystalRangeSeekbar { maxStartValue = value; return this }
    fun setSteps(value: Float): CrystalRangeSeekbar { steps = value; return this }
    fun setDataType(value: Int): CrystalRangeSeekbar { dataType = value; return this }

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener) {
        this.listener = listener
        notifyChange()
    }

    /** Takes the values set before it. */
    fun apply() {
        selectedMin = minStartValue.coerceIn(minValue, maxValue)
        selectedMax = maxStartValue.coerceIn(selectedMin, maxValue)
        invalidate()
        notifyChange()
    }

    private fun toX(value: Float) = pad + (width - 2 * pad) * if (maxValue > minValue) (value - minValue) / (maxValue - minValue) else 0f

    private fun toValue(x: Float): Float {
        val raw = minValue + (x - pad) / (width - 2 * pad) * (maxValue - minValue)
        val snapped = if (steps > 0) minValue + ((raw - minValue) / steps).roundToLong() * steps else raw
        return snapped.coerceIn(minValue, maxValue)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> thumb = if (abs(event.x - toX(selectedMin)) <= abs(event.x - toX(selectedMax))) 1 else 2
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                if (thumb == 1) selectedMin = toValue(event.x).coerceAtMost(selectedMax)
                if (thumb == 2) selectedMax = toValue(event.x).coerceAtLeast(selectedMin)
                if (event.actionMasked == MotionEvent.ACTION_UP) thumb = 0
                invalidate()
                notifyChange()
            }
        }
        return true
    }

    private fun number(value: Float): Number = when (dataType) {
        DataType.INTEGER -> value.roundToLong().toInt()
        DataType.LONG -> value.roundToLong()
        DataType.DOUBLE -> value.toDouble()
        else -> value
    }

    private fun notifyChange() {
        listener?.valueChanged(number(selectedMin), number(selectedMax))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (32 * resources.displayMetrics.density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.strokeWidth = 4 * resources.displayMetrics.density
        paint.color = Color.LTGRAY
        canvas.drawLine(pad, y, width - pad, y, paint)
        paint.color = Color.rgb(0, 161, 154)
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint)
        canvas.drawCircle(toX(selectedMin), y, pad, paint)
        canvas.drawCircle(toX(selectedMax), y, pad, paint)
    }
}
