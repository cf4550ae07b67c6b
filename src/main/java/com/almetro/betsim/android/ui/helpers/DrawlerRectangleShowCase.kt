/*
 * Draws a rectangular showcase highlight instead of a round one. erase fills the whole buffer with
 * overlightColor. drawShowcase then clears a width by height rectangle centred on (x, y), and
 * drawToCanvas copies the buffer onto the screen canvas.
 */
package com.almetro.betsim.android.ui.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.github.amlcurran.showcaseview.ShowcaseDrawer

class DrawlerRectangleShowCase(
    val context: Context,
    val width: Float,
    val height: Float,
    val overlightColor: Int
) : ShowcaseDrawer {

    var eraserPaint = Paint()
    var basicPaint = Paint()
    var renderRect = RectF()

    init {
        // CLEAR mode makes the drawn pixels fully transparent whatever the paint colour, so the
        // rectangle becomes a see-through hole.
        val xFerMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        eraserPaint.color = 0xFFFFFF
        eraserPaint.alpha = 0
        eraserPaint.xfermode = xFerMode
        eraserPaint.isAntiAlias = true
    }

    override fun drawToCanvas(canvas: Canvas?, bitmapBuffer: Bitmap?) {
        if (canvas == null || bitmapBuffer == null) return
        canvas.drawBitmap(bitmapBuffer, 0f, 0f, basicPaint)
    }

    override fun setShowcaseColour(showcaseColor: Int) {
        eraserPaint.color = showcaseColor
    }

    override fun setBackgroundColour(backgroundColor: Int) {
    }

    override fun getShowcaseWidth() = width.toInt()

    override fun getShowcaseHeight() = height.toInt()

    /**
     * The blocked radius reported to the showcase is the rectangle width.
     */
    override fun getBlockedRadius() = width

    override fun erase(bitmapBuffer: Bitmap?) {
        bitmapBuffer?.eraseColor(overlightColor)
    }

    override fun drawShowcase(bitmapBuffer: Bitmap?, x: Float, y: Float, scaleMultiplier: Float) {
        if (bitmapBuffer == null) return
        val buffer = Canvas(bitmapBuffer)

        // The rectangle is centred on the target, so x = 100 with width 40 gives left 80 and right
        // 120.
        renderRect.left = x - width / 2
        renderRect.right = x + width / 2

        renderRect.top = y - height / 2
        renderRect.bottom = y + height / 2

        buffer.drawRect(renderRect, eraserPaint)
    }

}
