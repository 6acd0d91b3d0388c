/*
 * Binds an inflated scoreboard card. bind passes the view to the private constructor, which casts
 * it to FrameLayout for getRoot. The constructor then fills public final fields with the icons,
 * headings, call-to-action, footer text and footer row, each found by id. layoutScoreboardCard is
 * the same object as the root, kept as a plain View. A root of another type makes the cast throw
 * ClassCastException.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.tarly.uthly.R;

/**
 * View binding of layout layout_scoreboard_card (written by hand: the build has no binding generator).
 */
public final class LayoutScoreboardCardBinding {

    private final FrameLayout rootView;
    public final View layoutScoreboardCard;
    public final ImageView ivInfoIcon;
    public final ImageView ivInfo2Icon;
    public final ImageView ivScoreboardBackground;
    public final ImageView ivFooterLeftIcon;
    public final ImageView ivFooterRightIcon;
    public final TextView tvInfoHeading;
    public final TextView tvInfoSubHeading;
    public final TextView tvInfo2Text;
    public final TextView tvInfo2SubHeading;
    public final TextView tvScoreboardCta;
    public final TextView tvFooterText;
    public final LinearLayout llScoreboardFooter;

    private LayoutScoreboardCardBinding(View rootView) {
        this.rootView = (FrameLayout) rootView;
        // The root itself, not a lookup. layoutScoreboardCard and getRoot() return one view with
        // two static types.
        this.layoutScoreboardCard = rootView;
        this.ivInfoIcon = rootView.findViewById(R.id.iv_info_icon);
        this.ivInfo2Icon = rootView.findViewById(R.id.iv_info2_icon);
        this.ivScoreboardBackground = rootView.findViewById(R.id.iv_scoreboard_background);
        this.ivFooterLeftIcon = rootView.findViewById(R.id.iv_footer_left_icon);
        this.ivFooterRightIcon = rootView.findViewById(R.id.iv_footer_right_icon);
        this.tvInfoHeading = rootView.findViewById(R.id.tv_info_heading);
        this.tvInfoSubHeading = rootView.findViewById(R.id.tv_info_sub_heading);
        this.tvInfo2Text = rootView.findViewById(R.id.tv_info2_text);
        this.tvInfo2SubHeading = rootView.findViewById(R.id.tv_info2_sub_heading);
        this.tvScoreboardCta = rootView.findViewById(R.id.tv_scoreboard_cta);
        this.tvFooterText = rootView.findViewById(R.id.tv_footer_text);
        this.llScoreboardFooter = rootView.findViewById(R.id.ll_scoreboard_footer);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Expects a view already inflated from the scoreboard card layout. Any child it lacks leaves
     * its field null instead of raising an error.
     */
    public static LayoutScoreboardCardBinding bind(View rootView) {
        return new LayoutScoreboardCardBinding(rootView);
    }
}
