package app.ui.datepicker

/**
 * Loads images and colours into views.
 */
object ImageUtils {
}
