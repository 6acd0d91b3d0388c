package app.ui.datepicker

/**
 * Loads images and colours into views.
 */
object ImageUtils {

    /** The user's photo from its (file or content) URI, else the placeholder; the name describes it. */
    fun setUserImage(view: android.widget.ImageView, url: String?, name: String?) {
        view.contentDescription = name
        if (!url.isNullOrEmpty()) view.setImageURI(android.net.Uri.parse(url))
        if (url.isNullOrEmpty() || view.drawable == null) view.setImageResource(co.tarly.uthly.R.drawable.ic_user_placeholder)
    }
}
