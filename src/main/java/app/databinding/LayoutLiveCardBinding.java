/*
 * Binds an inflated live-card view. bind hands the view to the private constructor, which casts it
 * to LinearLayout and fetches each image, text and emblem child by id into public final fields.
 * The root also serves as llLiveCard, so both fields name the same object. A root of any other
 * view type makes the cast throw ClassCastException.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.tarly.uthly.R;

/**
 * View binding of layout layout_live_card (written by hand: the build has no binding generator).
 */
public final class LayoutLiveCardBinding {

    private final LinearLayout rootView;
    public final LinearLayout llLiveCard;
    public final LinearLayout llEmblems;
    public final LinearLayout llEmblem2;
    public final ImageView ivLiveCardImage;
    public final ImageView ivLiveCardOptions;
    public final ImageView ivEmblemIcon;
    public final TextView tvLiveCardText;
    public final TextView tvLiveCardText2;
    public final TextView tvLiveCardCta;
    public final TextView tvEmblem;
    public final TextView tvEmblem2;
    public final TextView tvCreditsMessage;

    private LayoutLiveCardBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        // No lookup for the card itself: the root is the card, so a change made through llLiveCard
        // also changes what getRoot returns.
        this.llLiveCard = (LinearLayout) rootView;
        this.llEmblems = rootView.findViewById(R.id.ll_emblems);
        this.llEmblem2 = rootView.findViewById(R.id.ll_emblem2);
        this.ivLiveCardImage = rootView.findViewById(R.id.iv_live_card_image);
        this.ivLiveCardOptions = rootView.findViewById(R.id.iv_live_card_options);
        this.ivEmblemIcon = rootView.findViewById(R.id.iv_emblem_icon);
        this.tvLiveCardText = rootView.findViewById(R.id.tv_live_card_text);
        this.tvLiveCardText2 = rootView.findViewById(R.id.tv_live_card_text2);
        this.tvLiveCardCta = rootView.findViewById(R.id.tv_live_card_cta);
        this.tvEmblem = rootView.findViewById(R.id.tv_emblem);
        this.tvEmblem2 = rootView.findViewById(R.id.tv_emblem2);
        this.tvCreditsMessage = rootView.findViewById(R.id.tv_credits_message);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Expects a view already inflated from the live-card layout. Children missing from it become
     * null fields rather than failing here.
     */
    public static LayoutLiveCardBinding bind(View rootView) {
        return new LayoutLiveCardBinding(rootView);
    }
}
