package app.ui.datepicker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Loads images and colours into views. The build has no image loader, so an image given by URL shows its
 * placeholder (a person's image: the first letter of the name in a circle).
 */
object ImageUtils {

    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, placeholder: Drawable?) {
        imageView.setImageDrawable(placeholder)
    }

    @JvmStatic
    fun loadImageWithPlaceholder(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) {
        imageView.setImageResource(placeholder)
    }

    @JvmStatic
    fun loadBackground(imageView: ImageView, url: String?) {
        imageView.setImageDrawable(null)
    }

    @JvmStatic
    fun loadCircleImage(imageView: ImageView, url: String?, name: String?) {
        imageView.setImageDrawable(InitialDrawable(name?.trim()?.firstOrNull()?.uppercase() ?: "?"))
    }

    /** The colour given as "#RRGGBB", or [defaultColor] when it is missing or not a colour. */
    @JvmStatic
    fun setTextColor(textView: TextView, color: String?, defaultColor: String) {
        textView.setTextColor(try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.parseColor(defaultColor)
        })
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int) {
        if (drawable != null) DrawableCompat.setTint(drawable.mutate(), color)
    }

    private class InitialDrawable(private val initial: String) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF1E88E5") }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) {
            val r = minOf(bounds.width(), bounds.height()) / 2f
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, circle)
            text.textSize = r
            canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() - (text.ascent() + text.descent()) / 2, text)
        }

        override fun setAlpha(alpha: Int) {
            circle.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circle.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
