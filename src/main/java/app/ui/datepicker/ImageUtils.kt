package app.ui.datepicker

/**
 * Loads images and colours into views.
 */
object ImageUtils {

    // homework (issue 15)
    /** Shows the image of a file path or an http(s) URL in the view; nothing for a blank one. */
    @JvmStatic
    fun loadImage(view: android.widget.ImageView, url: String?) {
        if (url.isNullOrBlank()) return
        if (!url.contains("://")) {
            android.graphics.BitmapFactory.decodeFile(url)?.let { view.setImageBitmap(it) }
            return
        }
        Thread {
            val bitmap = try {
                java.net.URL(url).openStream().use { android.graphics.BitmapFactory.decodeStream(it) }
            } catch (e: java.io.IOException) {
                null
            }
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }.start()
    }
}
