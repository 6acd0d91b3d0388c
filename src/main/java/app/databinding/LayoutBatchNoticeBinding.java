/*
 * Binds an already inflated notice row. bind casts the given view to LinearLayout, then looks up
 * its two icons and two text views by id once and keeps them in public final fields. A root of any
 * other type makes the cast throw ClassCastException.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.tarly.uthly.R;

/**
 * View binding of layout layout_batch_notice (written by hand: the build has no binding generator).
 */
public final class LayoutBatchNoticeBinding {

    private final LinearLayout rootView;
    public final ImageView ivNoticeDownload;
    public final ImageView ivNoticeAttachment;
    public final TextView tvNoticeDescription;
    public final TextView tvNoticeInfo;

    private LayoutBatchNoticeBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        this.ivNoticeDownload = rootView.findViewById(R.id.iv_notice_download);
        this.ivNoticeAttachment = rootView.findViewById(R.id.iv_notice_attachment);
        this.tvNoticeDescription = rootView.findViewById(R.id.tv_notice_description);
        this.tvNoticeInfo = rootView.findViewById(R.id.tv_notice_info);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates nothing: the caller supplies a view built from the notice layout, and children it
     * lacks leave null fields.
     */
    public static LayoutBatchNoticeBinding bind(View rootView) {
        return new LayoutBatchNoticeBinding(rootView);
    }
}
