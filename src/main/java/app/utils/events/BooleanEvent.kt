package app.utils.events

/**
 * An app-wide event carrying a yes or no.
 */
class BooleanEvent(val value: Boolean?)
