/*
 * Draws a seven-point line chart with a value label at each point, and reveals it from left to
 * right with a 400 ms animation. setData stores the values and the label format, works out the
 * maximum that is used for scaling, and then starts the animator. Each animation frame invalidates
 * the view, and onDraw clips the canvas to a growing width before drawChart plots the points.
 * Values are scaled between margins of 30 dp at the top and bottom, and the x positions are
 * mirrored when the locale language is Arabic.
 */
package com.norrifen.activity.features.dashboard.view.usage.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.norrifen.activity.R
import java.util.Collections

class UsageGraph : View, ValueAnimator.AnimatorUpdateListener {
    private val animator: ValueAnimator
    /**
     * The first two characters of the locale string are compared, so a value such as "ar_EG"
     * counts as Arabic.
     */
    private val isArabic = resources.configuration.locale.toString().substring(0, 2) == "ar"

    constructor(context: Context) : super(context) {
        animator = ValueAnimator()
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        animator = ValueAnimator()
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        animator = ValueAnimator()
        initPaints()
    }

    private fun drawChart(canvas: Canvas) {

        try {
            val canvasWidth = canvas.width.toFloat()
            val linePath = Path()
            val pointsPath = Path()
            val graphRadius = dpToPx(5F)
            // 30 dp is taken off on each side, and the rest is split into six gaps for seven
            // points; the first point sits at 30 dp and the last sits 30 dp from the right edge.
            val chartPixelWidth = canvasWidth - 2 * dpToPx(30F)
            val spaceBetweenPoints = chartPixelWidth / 6
            // The graph always shows seven points
            for (i in 0 until 7) {
                var pointX = spaceBetweenPoints * i
                val actualValue = dataList[i]

                // With 30 dp equal to 90 px and a height of 600, the plot height is 420; half of
                // max maps to 420 - 210 = 210, and adding 90 gives 300, the vertical middle.
                var pointY = canvas.height.toFloat()
                pointY =
                    valueToY(pointY, actualValue) + dpToPx(30F)
                pointX += dpToPx(30F)

                if (isArabic) {
                    // Mirroring around the canvas width makes index 0 the rightmost point, so the
                    // line reads from right to left.
                    pointX = canvas.width - pointX
                }

                if (i == 0) linePath.moveTo(pointX, pointY)
                else linePath.lineTo(pointX, pointY)

                pointsPath.addCircle(
                    pointX,
                    pointY,
                    graphRadius,
                    Path.Direction.CCW
                )
                // Place the label above or below the point depending on the neighbouring values
                val textYPosition: Float = if (i == 0) {
                    if (dataList[1] < actualValue) {
                        pointY - dpToPx(10F)
                    } else if (dataList[1] == actualValue) {
                        pointY - dpToPx(10F)
                    } else {
                        pointY + dpToPx(17F)
                    }
                } else if (i == 6) {
                    if (dataList[5] > actualValue) {
                        pointY + dpToPx(17F)
                    } else if (dataList[5] == actualValue) {
                        pointY + dpToPx(17F)
                    } else {
                        pointY - dpToPx(10F)
                    }
                } else {
                    // A middle point's label goes above unless the previous value is greater and
                    // the next is greater or equal, so only local minima get labels below.
                    if (!(dataList[i - 1] > actualValue)) {
                        pointY - dpToPx(10F)
                    } else if (dataList[i + 1] > actualValue) {
                        pointY + dpToPx(17F)
                    } else if (dataList[i + 1] == actualValue) {
                        pointY + dpToPx(17F)
                    } else {
                        pointY - dpToPx(10F)
                    }
                }
                // The value is rounded to a whole number and inserted as a string into
                // unitFormatter, so the format must contain a string placeholder; the label is
                // moved 12 dp to the left of the point.
                canvas.drawText(
                    String.format(unitFormatter, Math.round(actualValue).toString()),
                    pointX - dpToPx(12F),
                    textYPosition,
                    textPaint
                )


            }
            // The line and the circles are drawn after the loop, so a failure inside the loop
            // leaves any labels already drawn but no line and no points.
            canvas.drawPath(linePath, linePaint)
            canvas.drawPath(pointsPath, pointPaint)


        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun valueToPercent(actualValue: Float): Float {
        // Gives the value as a percentage of max, so max itself maps to 100 and 0 maps to 0.
        return actualValue / max * 100
    }

    private val linePaint = Paint()
    private val pointPaint = Paint()
    private val textPaint = Paint()
    private lateinit var dataList: ArrayList<Float>
    private var max = 0f
    private lateinit var unitFormatter: String

    /**
     * Flips the measured height so that larger values sit higher on the canvas, where y grows
     * downward.
     */
    private fun toCanvasY(height: Float, actualValue: Float): Float {
        return height - toPixelHeight(height, actualValue)
    }

    private fun toPixelHeight(height: Float, actualValue: Float): Float {
        return valueToPercent(actualValue) / 100 * height
    }


    private fun valueToY(height: Float, actualValue: Float): Float {
        // The plot area leaves out 30 dp at the top and 30 dp at the bottom; drawChart adds the
        // top 30 dp back afterwards.
        val graphHeight = height - 2 * dpToPx(30F)
        return toCanvasY(graphHeight, actualValue)
    }

    private fun initPaints() {
        linePaint.color = resources.getColor(R.color.graphColor)
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = dpToPx(1.5F)

        pointPaint.color = resources.getColor(R.color.graphColor)
        pointPaint.style = Paint.Style.FILL
        pointPaint.strokeWidth = dpToPx(3F)

        textPaint.color = resources.getColor(R.color.graphColor)
        // textSize is in raw pixels, unlike the stroke widths, which are converted from dp.
        textPaint.textSize = 30F

        animator.addUpdateListener(this)
        // The animator runs from 0 to 1, and onDraw uses that value as the fraction of the width
        // to reveal.
        animator.setFloatValues(0f, 1f)
        animator.duration = 400
    }

    private fun dpToPx(dp: Float): Float {
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            metrics
        )
    }

    fun setData(list: ArrayList<Float>, formatter: String) {
        if (list.isNotEmpty()) {
            this.dataList = list
            this.unitFormatter = formatter
            max = 0f
            // Collections.max takes the largest value, and it is kept only if it is above the
            // starting 0.
            max = Math.max(Collections.max(dataList), max)
            // A maximum under 1 is raised to 1, so an all-zero list divides by 1 and draws every
            // point on the bottom margin.
            if (max < 1) max = 1f
        } else {
            this.dataList = list
            // An empty list leaves unitFormatter unchanged, and drawChart then fails on the first
            // index and draws nothing.
            max = 0f
        }
        invalidate()
        animator.start()
    }


    /**
     * Each animation frame forces a redraw, so the clip width in onDraw follows the animator.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInEditMode) return
        canvas.save()
        // While the animation runs, only the left part of the chart is drawn; for example, halfway
        // through, only the left half of the width is visible.
        if (animator.isRunning) {
            canvas.clipRect(
                0F, 0F,
                canvas.width * (animator.animatedValue as Number).toFloat(),
                canvas.height.toFloat()
            )
        }
        drawChart(canvas)
        canvas.restore()
    }

    companion object {
        const val defaultCount = 8
    }
}
