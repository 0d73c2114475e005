/*
 * A transparent overlay that shades everything outside a centred crop frame and outlines the frame
 * in white. getFrameRect works the frame out from the current size on each call, so callers
 * mapping it onto an image get the same rectangle that onDraw uses.
 */
package com.ly.camera.cuterabbit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Darkens the view around the crop frame, which sits a tenth of the view in from each side. */
class OverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val shade = Paint().apply { color = Color.parseColor("#99000000") }
    private val border = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    /**
     * For a 1000×2000 view the frame is (100, 200, 900, 1800).
     */
    fun getFrameRect(): RectF = RectF(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f)

    override fun onDraw(canvas: Canvas) {
        val frame = getFrameRect()
        // The top and bottom bands span the full width, while the side bands span only between
        // them, so no area is shaded twice.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, shade)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), shade)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shade)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, shade)
        // The 4 px stroke is centred on the frame edge, half inside the frame and half over the
        // shade.
        canvas.drawRect(frame, border)
    }
}
