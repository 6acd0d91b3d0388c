package co.classplus.app.data.model.notices.history;

/**
 * A file attached to a notice or a homework.
 */
public class Attachment {
}
