package com.example.virgin.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint

/**
 * Custom Drawable that adds a watermark overlay to another drawable.
 * Draws the original drawable first, then adds the watermark on top.
 */
class WatermarkDrawable(
    private val originalDrawable: Drawable,
    private val watermarkText: String
) : Drawable() {

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 48f
        color = Color.WHITE
        setShadowLayer(4f, 2f, 2f, Color.BLACK)
        style = Paint.Style.FILL
        isFakeBoldText = true
    }

    override fun draw(canvas: Canvas) {
        // Draw the original content first
        originalDrawable.draw(canvas)

        // With empty bounds, only the original content is drawn and the watermark is skipped.
        if (bounds.width() <= 0 || bounds.height() <= 0) return

        // Position near the top right, text baseline at a fixed height
        val paddingPx = 20f
        val x = bounds.width() - paddingPx
        val y = 60f

        // Draw semi-transparent background for better readability
        val backgroundPaint = Paint().apply {
            color = Color.parseColor("#80000000")
            style = Paint.Style.FILL
        }

        val textBounds = Rect()
        textPaint.getTextBounds(watermarkText, 0, watermarkText.length, textBounds)

        // The box pads the measured text by 16px on each side. For a width of 1000 and text bounds
        // of 200x35, x is 980 and the box spans 764..996 horizontally and 9..76 vertically.
        canvas.drawRect(
            x - textBounds.width() - 16f,
            y - textBounds.height() - 16f,
            x + 16f,
            y + 16f,
            backgroundPaint
        )

        // Draw the watermark text
        canvas.drawText(
            watermarkText,
            x - textBounds.width(),
            y,
            textPaint
        )
    }

    /**
     * Alpha and colour filter reach only the wrapped drawable, so the watermark paint keeps its
     * own colours.
     */
    override fun setAlpha(alpha: Int) {
        originalDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        originalDrawable.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = originalDrawable.opacity

    override fun getIntrinsicWidth(): Int = originalDrawable.intrinsicWidth

    override fun getIntrinsicHeight(): Int = originalDrawable.intrinsicHeight

    /**
     * Forwards the same bounds to the wrapped drawable, so the original content fills the area the
     * watermark is placed in.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        originalDrawable.setBounds(left, top, right, bottom)
    }
}
