/*
 * Puts images, placeholders and colours into views. Several loaders set a placeholder or clear the
 * view. setUserImage reads a file or content URI, and loadImage(view, url) decodes a file path at
 * once or fetches a URL on a background thread and posts the bitmap to the view. loadCircleImage
 * draws the name's first letter in a filled circle through InitialDrawable.
 */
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

    /** The user's photo from its (file or content) URI, else the placeholder; the name describes it. */
    fun setUserImage(view: android.widget.ImageView, url: String?, name: String?) {
        view.contentDescription = name
        if (!url.isNullOrEmpty()) view.setImageURI(android.net.Uri.parse(url))
        // setImageURI leaves the view without a drawable when it cannot open the URI, so the
        // drawable check also falls back to the placeholder.
        if (url.isNullOrEmpty() || view.drawable == null) view.setImageResource(co.tarly.uthly.R.drawable.ic_user_placeholder)
    }

    @JvmStatic
    fun loadImageWithPlaceholder(imageView: android.widget.ImageView, url: String?, @androidx.annotation.DrawableRes placeholder: Int) {
        imageView.setImageResource(placeholder)
    }

    @JvmStatic
    fun loadBackground(imageView: android.widget.ImageView, url: String?) {
        imageView.setImageDrawable(null)
    }

    /** A person's image; without an image loader, the first letter of the name in a circle. */
    @JvmStatic
    fun loadCircleImage(imageView: android.widget.ImageView, url: String?, name: String?) {
        // The name is trimmed first, so " x" shows "X"; a null or blank name shows "?".
        imageView.setImageDrawable(InitialDrawable(name?.trim()?.firstOrNull()?.uppercase() ?: "?"))
    }

    @JvmStatic
    fun tintDrawable(drawable: android.graphics.drawable.Drawable?, color: Int) {
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        if (drawable != null) androidx.core.graphics.drawable.DrawableCompat.setTint(drawable.mutate(), color)
    }

    private class InitialDrawable(private val initial: String) : android.graphics.drawable.Drawable() {
        private val circle = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1E88E5.toInt() }
        private val text = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            textAlign = android.graphics.Paint.Align.CENTER
        }

        override fun draw(canvas: android.graphics.Canvas) {
            // The radius is half the shorter side, so the circle fits a view that is not square:
            // 100×60 bounds give r = 30, and the letter is drawn at 30 px.
            val r = minOf(bounds.width(), bounds.height()) / 2f
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, circle)
            text.textSize = r
            // Shifting the baseline by half of ascent plus descent centres the letter vertically:
            // ascent is negative, so ascent -24 and descent 6 put the baseline 9 px below the
            // centre.
            canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() - (text.ascent() + text.descent()) / 2, text)
        }

        override fun setAlpha(alpha: Int) {
            // Alpha and the colour filter reach only the circle; the letter keeps its own paint.
            circle.alpha = alpha
        }

        override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
            circle.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = android.graphics.PixelFormat.TRANSLUCENT
    }

    /** Shows the image of a file path or an http(s) URL in the view; nothing for a blank one. */
    @JvmStatic
    fun loadImage(view: android.widget.ImageView, url: String?) {
        if (url.isNullOrBlank()) return
        // Text without "://" is taken as a file path and decoded on the calling thread; a file
        // that does not decode leaves the view as it was.
        if (!url.contains("://")) {
            android.graphics.BitmapFactory.decodeFile(url)?.let { view.setImageBitmap(it) }
            return
        }
        // Network reads cannot run on the main thread, so a plain thread fetches the image and
        // post() hands the bitmap back to the view's thread. A failed read shows nothing.
        Thread {
            val bitmap = try {
                java.net.URL(url).openStream().use { android.graphics.BitmapFactory.decodeStream(it) }
            } catch (e: java.io.IOException) {
                null
            }
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }.start()
    }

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
        // Color.parseColor throws on null or text it cannot read, which selects the fallback. The
        // fallback is parsed the same way, so it must be a valid colour.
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
