package app.ui.datepicker

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Loads images and colours into views.
 */
object ImageUtils {

    // course overview
    /** Shows the placeholder: images are not fetched from the network here. */
    @JvmStatic
    fun loadImage(imageView: ImageView?, url: String?, placeholder: Drawable?) {
        imageView?.setImageDrawable(placeholder)
    }

    @JvmStatic
    fun loadImage(imageView: ImageView?, url: String?, @DrawableRes placeholder: Int) {
        imageView?.setImageResource(placeholder)
    }

    @JvmStatic
    fun loadImageRes(imageView: ImageView?, url: String?, @DrawableRes placeholder: Int) = loadImage(imageView, url, placeholder)

    @JvmStatic
    fun loadIcon(imageView: ImageView?, url: String?, @DrawableRes placeholder: Int) = loadImage(imageView, url, placeholder)

    /** Sets the colour given as hex, or the fallback when it is missing or no colour. */
    @JvmStatic
    fun setTextColor(textView: TextView?, color: String?, fallback: String) {
        textView?.setTextColor(try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.parseColor(fallback)
        })
    }

    @JvmStatic
    fun setTextColorFromHex(textView: TextView?, color: String?, fallback: String) = setTextColor(textView, color, fallback)

    @JvmStatic
    fun setDrawableTint(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.setTint(color)
    }
}
