package app.utils.events

/**
 * An app event: the screens showing server data should fetch it again.
 */
class RefreshEvent
