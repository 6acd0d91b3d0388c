/*
 * A thin wrapper that forwards four getters to the NoticeHistory it holds; it does not expose the
 * notice's id.
 */
package co.classplus.app.data.model.notices.history;

import java.util.ArrayList;

/**
 * A notice as a list shows it.
 */
public class NoticeHistoryItem {

    private final NoticeHistory notice;

    /**
     * notice must be non-null, because every getter dereferences it.
     */
    public NoticeHistoryItem(NoticeHistory notice) {
        this.notice = notice;
    }

    public String getDescription() { return notice.getDescription(); }
    public String getCreatedBy() { return notice.getCreatedBy(); }
    public String getCreatedAt() { return notice.getCreatedAt(); }
    public ArrayList<Attachment> getAttachments() { return notice.getAttachments(); }
}
