package app.utils.events

/**
 * An app event: a batch's code has changed to [batchCode].
 */
class BatchCodeEvent(val batchCode: String)
