/*
 * Fills its bounds with one colour and keeps a z value built from the elevation and parent offset
 * held in its State. Callers change the State fields first and then call updateZ, which sums them
 * and redraws. z does not follow State by itself, and it stays 0 until updateZ runs.
 */
package shape

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import elevation.ElevationOverlay

/** Fills its bounds with its colour; its z is its own elevation plus that of its parents. */
class ElevatedDrawable(color: Int, overlay: ElevationOverlay?, elevation: Float) : Drawable() {

    class State(@JvmField val overlay: ElevationOverlay?, @JvmField var elevation: Float) {
        @JvmField
        var parentElevation = 0.0f
    }

    @JvmField
    val state = State(overlay, elevation)
    var z = 0.0f
        private set
    private val paint = Paint().apply { this.color = color }

    /**
     * For example, own elevation 1 with parent elevations summing to 5 gives z 6.
     */
    fun updateZ() {
        z = state.elevation + state.parentElevation
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    /**
     * Alpha and colour filter both change the shared Paint, so the next draw shows them.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
