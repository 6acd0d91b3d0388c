/*
 * A read-only model of a scoreboard card that Gson fills: a title, then the card with two Info
 * rows of the same shape, a background URL, and two Link fields for the action and the footer. The
 * nested types are static, so each one is built on its own, and any part missing from the answer
 * is null.
 */
package co.classplus.app.data.model.peerchallenge;

import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.common.deeplink.DeeplinkModel;

/**
 * A batch's scoreboard card: two info rows, a background, an action and a footer link.
 */
public class ScoreBoardSummary {

    @SerializedName("title")
    private String title;
    @SerializedName("scoreboardCard")
    private ScoreboardCard scoreboardCard;

    public String getTitle() { return title; }
    public ScoreboardCard getScoreboardCard() { return scoreboardCard; }

    public static class ScoreboardCard {
        @SerializedName("info")
        private Info info;
        /**
         * info2 has the same type as info and is null when the answer omits it.
         */
        @SerializedName("info2")
        private Info info2;
        @SerializedName("backgroundUrl")
        private String backgroundUrl;
        /**
         * cta and footer share the Link type, so both can carry text, a colour, side icons and a
         * deeplink.
         */
        @SerializedName("cta")
        private Link cta;
        @SerializedName("footer")
        private Link footer;

        public Info getInfo() { return info; }
        public Info getInfo2() { return info2; }
        public String getBackgroundUrl() { return backgroundUrl; }
        public Link getCta() { return cta; }
        public Link getFooter() { return footer; }
    }

    public static class Info {
        @SerializedName("icon")
        private String icon;
        @SerializedName("heading")
        private String heading;
        @SerializedName("subHeading")
        private String subHeading;

        public String getIcon() { return icon; }
        public String getHeading() { return heading; }
        public String getSubHeading() { return subHeading; }
    }

    /** A linked text, with icons on its sides when it is a footer. */
    public static class Link {
        @SerializedName("text")
        private String text;
        /**
         * The colour and icons stay as raw strings; nothing here parses or checks them.
         */
        @SerializedName("textColor")
        private String textColor;
        @SerializedName("leftIcon")
        private String leftIcon;
        @SerializedName("rightIcon")
        private String rightIcon;
        /**
         * Parsed into a DeeplinkModel, which is null when the answer omits it.
         */
        @SerializedName("deeplink")
        private DeeplinkModel deeplink;

        public String getText() { return text; }
        public String getTextColor() { return textColor; }
        public String getLeftIcon() { return leftIcon; }
        public String getRightIcon() { return rightIcon; }
        public DeeplinkModel getDeeplink() { return deeplink; }
    }
}
