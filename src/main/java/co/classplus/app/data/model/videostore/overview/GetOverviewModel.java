/*
 * Reads a course overview response: data becomes OverViewModel, whose course key becomes
 * OverViewCourseModel, and that object holds one field per section. A reader goes through
 * getOverviewModel().getOverViewCourseModel() and then a section getter, null-checking at each
 * step, because any absent key leaves null. Several types serve more than one field: Label for
 * label, samplingLabel, importInfo and the footer emblem; BatchDetailsModel.LiveCard for three
 * live cards; CourseCouponsModel.Data for the guest price details. Apart from MetaData.setLiked,
 * no field can change after parsing.
 */
package co.classplus.app.data.model.videostore.overview;

import app.course.overview.SubCatContentModel;
import co.classplus.app.data.model.base.UserBaseModel;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.videostore.course.CourseFooterModel;
import co.classplus.app.data.model.videostore.overview.faculty.FacultiesInfoModel;
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A course's overview: everything its screen shows.
 */
public class GetOverviewModel {
    /**
     * The top-level data key; it is null if the response has none, so every path into the overview
     * starts with a null check here.
     */
    @SerializedName("data")
    @Expose
    private OverViewModel overviewModel;
    public OverViewModel getOverviewModel() { return overviewModel; }

    /**
     * Holds only the course object nested under data.
     */
    public static class OverViewModel {
        @SerializedName("course")
        @Expose
        private OverViewCourseModel overViewCourseModel;
        public OverViewCourseModel getOverViewCourseModel() { return overViewCourseModel; }
    }

    /**
     * Each field is one section read from its own key; they are independent, so any subset can be
     * present while the rest stay null.
     */
    public static class OverViewCourseModel {
        @SerializedName("metadata")
        @Expose
        private MetaData metadata;
        @SerializedName("details")
        @Expose
        private Details details;
        @SerializedName("paymentSummary")
        @Expose
        private PaymentSummary paymentSummary;
        @SerializedName("socialLinks")
        @Expose
        private SocialLinks socialLinks;
        @SerializedName("createdBy")
        @Expose
        private CreatedBy createdBy;
        @SerializedName("physicalShipment")
        @Expose
        private PhysicalShipment physicalShipment;
        @SerializedName("states")
        @Expose
        private ArrayList<States> states;
        /**
         * Three LiveCard fields filled from three different keys; they share a type but are read
         * separately, so one can be set while the others are null.
         */
        @SerializedName("goLiveCard")
        @Expose
        private BatchDetailsModel.LiveCard goLiveCard;
        @SerializedName("liveCard")
        @Expose
        private BatchDetailsModel.LiveCard liveCard;
        @SerializedName("zoomLiveCard")
        @Expose
        private BatchDetailsModel.LiveCard zoomLiveCard;
        @SerializedName("upcomingLiveClasses")
        @Expose
        private UpcomingLiveClasses upcomingLiveClasses;
        @SerializedName("coownerMeta")
        @Expose
        private CoownerMeta coownerMeta;
        /**
         * FacultiesInfoModel entries from coownerList; the header and new flag for this list come
         * separately through coownerMeta.
         */
        @SerializedName("coownerList")
        @Expose
        private ArrayList<FacultiesInfoModel> coownerList;
        @SerializedName("likes")
        @Expose
        private Likes likes;
        /**
         * label, samplingLabel and importInfo share the Label shape of text, text color and
         * background color, but are read from three keys.
         */
        @SerializedName("label")
        @Expose
        private Label label;
        @SerializedName("samplingLabel")
        @Expose
        private Label samplingLabel;
        @SerializedName("importInfo")
        @Expose
        private Label importInfo;
        @SerializedName("categories")
        @Expose
        private ArrayList<Category> categories;
        /**
         * Each entry is a CourseFooterModel, whose courses list is the one field in that class
         * that can be set after parsing.
         */
        @SerializedName("cardData")
        @Expose
        private ArrayList<CourseFooterModel> cardData;
        @SerializedName("resources")
        @Expose
        private Resources resources;
        @SerializedName("videoRestrictionModel")
        @Expose
        private VideoRestrictionModel videoRestrictionModel;
        @SerializedName("samplingData")
        @Expose
        private SamplingData samplingData;
        @SerializedName("videoDisclaimerModel")
        @Expose
        private VideoDisclaimerModel videoDisclaimerModel;
        /**
         * Typed as PriceDetails, while priceDetailsForGuest below uses the coupon-response shape
         * CourseCouponsModel.Data, so the two cannot be read the same way.
         */
        @SerializedName("priceDetails")
        @Expose
        private PriceDetails priceDetails;
        @SerializedName("priceDetailsForGuest")
        @Expose
        private CourseCouponsModel.Data priceDetailsForGuest;
        @SerializedName("userShipmentAddress")
        @Expose
        private ShipmentAddress userShipmentAddress;
        /**
         * A plain string with no wrapper class, unlike the other sections.
         */
        @SerializedName("alert")
        @Expose
        private String alert;
        @SerializedName("chatUser")
        @Expose
        private UserBaseModel chatUser;
        /**
         * Holds SubCatContentModel entries, a type from another package, not ContentBaseModel.
         */
        @SerializedName("freeContent")
        @Expose
        private ArrayList<SubCatContentModel> freeContent;
        @SerializedName("endSessionCard")
        @Expose
        private EndSessionCard endSessionCard;
        public MetaData getMetadata() { return metadata; }
        public Details getDetails() { return details; }
        public PaymentSummary getPaymentSummary() { return paymentSummary; }
        public SocialLinks getSocialLinks() { return socialLinks; }
        public CreatedBy getCreatedBy() { return createdBy; }
        public PhysicalShipment getPhysicalShipment() { return physicalShipment; }
        public ArrayList<States> getStates() { return states; }
        public BatchDetailsModel.LiveCard getGoLiveCard() { return goLiveCard; }
        public BatchDetailsModel.LiveCard getLiveCard() { return liveCard; }
        public BatchDetailsModel.LiveCard getZoomLiveCard() { return zoomLiveCard; }
        public UpcomingLiveClasses getUpcomingLiveClasses() { return upcomingLiveClasses; }
        public CoownerMeta getCoownerMeta() { return coownerMeta; }
        public ArrayList<FacultiesInfoModel> getCoownerList() { return coownerList; }
        public Likes getLikes() { return likes; }
        public Label getLabel() { return label; }
        public Label getSamplingLabel() { return samplingLabel; }
        public Label getImportInfo() { return importInfo; }
        public ArrayList<Category> getCategories() { return categories; }
        public ArrayList<CourseFooterModel> getCardData() { return cardData; }
        public Resources getResources() { return resources; }
        public VideoRestrictionModel getVideoRestrictionModel() { return videoRestrictionModel; }
        public SamplingData getSamplingData() { return samplingData; }
        public VideoDisclaimerModel getVideoDisclaimerModel() { return videoDisclaimerModel; }
        public PriceDetails getPriceDetails() { return priceDetails; }
        public CourseCouponsModel.Data getPriceDetailsForGuest() { return priceDetailsForGuest; }
        public ShipmentAddress getUserShipmentAddress() { return userShipmentAddress; }
        public String getAlert() { return alert; }
        public UserBaseModel getChatUser() { return chatUser; }
        public ArrayList<SubCatContentModel> getFreeContent() { return freeContent; }
        public EndSessionCard getEndSessionCard() { return endSessionCard; }
    }

    /**
     * Course ids and flags. Most flags are boxed Integer and so null when absent, while id,
     * isFeatured, isLiked, isOwn and isReselling are primitive int and read 0 when absent.
     */
    public static class MetaData {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("isFeatured")
        @Expose
        private int isFeatured;
        @SerializedName("hasCoupon")
        @Expose
        private Integer hasCoupon;
        @SerializedName("hasViewed")
        @Expose
        private Integer hasViewed;
        /**
         * A boxed Float that is null when absent; EndSessionCard also uses Float, while
         * PriceDetails uses Double and long for amounts.
         */
        @SerializedName("price")
        @Expose
        private Float price;
        @SerializedName("showSignUp")
        @Expose
        private Integer showSignUp;
        @SerializedName("canEditPermissions")
        @Expose
        private Integer canEditPermissions;
        @SerializedName("isPriceEditable")
        @Expose
        private Integer isPriceEditable;
        @SerializedName("isResellerUpdated")
        @Expose
        private Integer isResellerUpdated;
        @SerializedName("isPublished")
        @Expose
        private Integer isPublished;
        @SerializedName("isRecommendedCourseAvailable")
        @Expose
        private Integer isRecommendedCourseAvailable;
        @SerializedName("toShowShareObjects")
        @Expose
        private Integer toShowShareObjects;
        @SerializedName("isPhysicalDeliveryEnabled")
        @Expose
        private Integer isPhysicalDeliveryEnabled;
        public int getId() { return id; }
        public int getIsFeatured() { return isFeatured; }
        public Integer getHasCoupon() { return hasCoupon; }
        public Integer getHasViewed() { return hasViewed; }
        public Float getPrice() { return price; }
        public Integer getShowSignUp() { return showSignUp; }
        public Integer getCanEditPermissions() { return canEditPermissions; }
        public Integer getIsPriceEditable() { return isPriceEditable; }
        public Integer getIsResellerUpdated() { return isResellerUpdated; }
        public Integer getIsPublished() { return isPublished; }
        public Integer getIsRecommendedCourseAvailable() { return isRecommendedCourseAvailable; }
        public Integer getToShowShareObjects() { return toShowShareObjects; }
        public Integer getIsPhysicalDeliveryEnabled() { return isPhysicalDeliveryEnabled; }
        /**
         * The field is named purchased but bound to the key isPurchased; it is boxed, and its
         * getter is the only one in MetaData that maps null.
         */
        @SerializedName("isPurchased")
        @Expose
        private Integer purchased;
        @SerializedName("isLiked")
        @Expose
        private int liked;
        @SerializedName("isOwn")
        @Expose
        private int own;
        @SerializedName("isReselling")
        @Expose
        private int reselling;
        /**
         * Turns an absent isPurchased into 0, so callers get a plain int without a null check; for
         * example, JSON without the key gives 0, and {"isPurchased":1} gives 1.
         */
        public int isPurchased() { return purchased == null ? 0 : purchased; }
        public int isLiked() { return liked; }
        /**
         * The only setter in the whole overview model, so the liked flag can change in place after
         * parsing.
         */
        public void setLiked(int liked) { this.liked = liked; }
        /**
         * isOwn and isReselling are named like booleans but return int, so callers compare them
         * with numbers.
         */
        public int isOwn() { return own; }
        public int isReselling() { return reselling; }
    }

    /**
     * Course text fields as sent; courseExpiresAt and duration are strings, so any date or time
     * parsing is left to the caller.
     */
    public static class Details {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("shareUrl")
        @Expose
        private String shareUrl;
        @SerializedName("shareStatus")
        @Expose
        private String shareStatus;
        @SerializedName("courseExpiresAt")
        @Expose
        private String courseExpiresAt;
        @SerializedName("duration")
        @Expose
        private String duration;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("thumbnail")
        @Expose
        private String thumbnail;
        @SerializedName("tncUrl")
        @Expose
        private String tncUrl;
        /**
         * The only field in Details that is not a String; it is boxed, so null when absent.
         */
        @SerializedName("isAvailableOnWeb")
        @Expose
        private Integer isAvailableOnWeb;
        public String getName() { return name; }
        public String getShareUrl() { return shareUrl; }
        public String getShareStatus() { return shareStatus; }
        public String getCourseExpiresAt() { return courseExpiresAt; }
        public String getDuration() { return duration; }
        public String getDescription() { return description; }
        public String getThumbnail() { return thumbnail; }
        public String getTncUrl() { return tncUrl; }
        public Integer getIsAvailableOnWeb() { return isAvailableOnWeb; }
    }

    /**
     * Receipt link, amount and date, all strings as sent; amount is text, not a number, so it must
     * be parsed before any arithmetic.
     */
    public static class PaymentSummary {
        @SerializedName("receiptUrl")
        @Expose
        private String receiptUrl;
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("receiptDate")
        @Expose
        private String receiptDate;
        public String getReceiptUrl() { return receiptUrl; }
        public String getAmount() { return amount; }
        public String getReceiptDate() { return receiptDate; }
    }

    /**
     * This shareUrl and Details.shareUrl are read from different objects and can differ.
     */
    public static class SocialLinks {
        @SerializedName("shareText")
        @Expose
        private String shareText;
        @SerializedName("shareUrl")
        @Expose
        private String shareUrl;
        public String getShareText() { return shareText; }
        public String getShareUrl() { return shareUrl; }
    }

    /**
     * Creator name, institute and phone number, plus the ResellPermissionModel entries from
     * sharedPermissions.
     */
    public static class CreatedBy {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("institute")
        @Expose
        private String institute;
        @SerializedName("phoneNumber")
        @Expose
        private String phoneNumber;
        @SerializedName("sharedPermissions")
        @Expose
        private ArrayList<ResellPermissionModel> sharedPermissions;
        public String getName() { return name; }
        public String getInstitute() { return institute; }
        public String getPhoneNumber() { return phoneNumber; }
        public ArrayList<ResellPermissionModel> getSharedPermissions() { return sharedPermissions; }
    }

    /**
     * Its Boolean isPhysicalDeliveryEnabled is separate from the Integer flag with the same key in
     * MetaData; the two are read independently and can disagree.
     */
    public static class PhysicalShipment {
        @SerializedName("isPhysicalDeliveryEnabled")
        @Expose
        private Boolean isPhysicalDeliveryEnabled;
        @SerializedName("icon")
        @Expose
        private String icon;
        @SerializedName("text")
        @Expose
        private String text;
        /**
         * Held as a string, not a number.
         */
        @SerializedName("tentativeDeliveryDays")
        @Expose
        private String tentativeDeliveryDays;
        public Boolean getIsPhysicalDeliveryEnabled() { return isPhysicalDeliveryEnabled; }
        public String getIcon() { return icon; }
        public String getText() { return text; }
        public String getTentativeDeliveryDays() { return tentativeDeliveryDays; }
    }

    /**
     * A name and key pair; it is the only nested class here that implements Serializable, so a
     * list of States can be written with Java serialization.
     */
    public static class States implements java.io.Serializable {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("key")
        @Expose
        private String key;
        public String getName() { return name; }
        public String getKey() { return key; }
    }

    /**
     * Header text, sub text and a list of UpcomingLiveModel entries; the JSON nests a key with the
     * same name, upcomingLiveClasses, inside the upcomingLiveClasses object.
     */
    public static class UpcomingLiveClasses {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("subText")
        @Expose
        private String subText;
        @SerializedName("upcomingLiveClasses")
        @Expose
        private ArrayList<UpcomingLiveModel> upcomingLiveClasses;
        /**
         * An int, so a missing key reads 0, the same as an explicit 0.
         */
        @SerializedName("isViewAllEnabled")
        @Expose
        private int isViewAllEnabled;
        public String getText() { return text; }
        public String getSubText() { return subText; }
        public ArrayList<UpcomingLiveModel> getUpcomingLiveClasses() { return upcomingLiveClasses; }
        public int getIsViewAllEnabled() { return isViewAllEnabled; }
    }

    /**
     * A header and a boxed isNew flag that is null when absent, so writing if (getIsNew()) throws
     * NullPointerException when the key is missing.
     */
    public static class CoownerMeta {
        @SerializedName("header")
        @Expose
        private String header;
        @SerializedName("isNew")
        @Expose
        private Boolean isNew;
        public String getHeader() { return header; }
        public Boolean getIsNew() { return isNew; }
    }

    /**
     * Icon and value, both strings as sent; nothing here ties value to MetaData's liked flag.
     */
    public static class Likes {
        @SerializedName("icon")
        @Expose
        private String icon;
        @SerializedName("value")
        @Expose
        private String value;
        public String getIcon() { return icon; }
        public String getValue() { return value; }
    }

    /**
     * Text with text and background colors as strings; used for three course labels and for
     * BottomDrawerFooter.emblem.
     */
    public static class Label {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("txtColor")
        @Expose
        private String txtColor;
        @SerializedName("bgColor")
        @Expose
        private String bgColor;
        public String getText() { return text; }
        public String getTxtColor() { return txtColor; }
        public String getBgColor() { return bgColor; }
    }

    /**
     * Recursive: each Category can hold a subCat list of Category, so categories form a tree as
     * deep as the JSON nests them. For example, [{"name":"A","subCat":[{"name":"B"}]}] gives A
     * with one child B, whose getSubCat() is null, so a walk must check for null as well as for an
     * empty list.
     */
    public static class Category {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("subCat")
        @Expose
        private ArrayList<Category> subCat;
        public String getName() { return name; }
        public ArrayList<Category> getSubCat() { return subCat; }
    }

    /**
     * Counts of videos, files and tests; each is boxed, so a missing count reads null rather than
     * 0.
     */
    public static class Resources {
        @SerializedName("videos")
        @Expose
        private Integer videos;
        @SerializedName("files")
        @Expose
        private Integer files;
        @SerializedName("tests")
        @Expose
        private Integer tests;
        public Integer getVideos() { return videos; }
        public Integer getFiles() { return files; }
        public Integer getTests() { return tests; }
    }

    /**
     * Two boxed flags and a list of restriction texts, each null when absent.
     */
    public static class VideoRestrictionModel {
        @SerializedName("isWebVideoAllowed")
        @Expose
        private Boolean isWebVideoAllowed;
        @SerializedName("isVideoRestricted")
        @Expose
        private Boolean isVideoRestricted;
        @SerializedName("restrictionTexts")
        @Expose
        private ArrayList<String> restrictionTexts;
        public Boolean getIsWebVideoAllowed() { return isWebVideoAllowed; }
        public Boolean getIsVideoRestricted() { return isVideoRestricted; }
        public ArrayList<String> getRestrictionTexts() { return restrictionTexts; }
    }

    /**
     * isEnabled and showHint are separate boxed flags, alongside hintText, each null when absent.
     */
    public static class SamplingData {
        @SerializedName("isEnabled")
        @Expose
        private Boolean isEnabled;
        @SerializedName("showHint")
        @Expose
        private Boolean showHint;
        @SerializedName("hintText")
        @Expose
        private String hintText;
        public Boolean getIsEnabled() { return isEnabled; }
        public Boolean getShowHint() { return showHint; }
        public String getHintText() { return hintText; }
    }

    /**
     * Two fields of the same type, OverviewRestrictionInfoModel, read from two keys, one for views
     * and one for duration.
     */
    public static class VideoDisclaimerModel {
        @SerializedName("restrictionViewsModel")
        @Expose
        private OverviewRestrictionInfoModel restrictionViewsModel;
        @SerializedName("restrictionDurationModel")
        @Expose
        private OverviewRestrictionInfoModel restrictionDurationModel;
        public OverviewRestrictionInfoModel getRestrictionViewsModel() { return restrictionViewsModel; }
        public OverviewRestrictionInfoModel getRestrictionDurationModel() { return restrictionDurationModel; }
    }

    /**
     * A sub heading and a list of text lines; the list is null, not empty, when absent.
     */
    public static class OverviewRestrictionInfoModel {
        @SerializedName("subHeading")
        @Expose
        private String subHeading;
        @SerializedName("textList")
        @Expose
        private ArrayList<String> textList;
        public String getSubHeading() { return subHeading; }
        public ArrayList<String> getTextList() { return textList; }
    }

    /**
     * Mixes types: the two totals are primitive long and read 0 when absent, while coursePrice,
     * discount and handlingCharges are boxed Double and read null. For example, if totalAmount is
     * missing it gives 0, but a missing coursePrice gives null, so a caller adding the parts must
     * null-check the Doubles. Nothing here computes the totals from the parts.
     */
    public static class PriceDetails {
        @SerializedName("totalPayableAmount")
        @Expose
        private long totalPayableAmount;
        @SerializedName("totalAmount")
        @Expose
        private long totalAmount;
        @SerializedName("coursePrice")
        @Expose
        private Double coursePrice;
        @SerializedName("discount")
        @Expose
        private Double discount;
        @SerializedName("handlingCharges")
        @Expose
        private Double handlingCharges;
        /**
         * isPreview and isPriceDetails are boxed Integer flags, null when absent.
         */
        @SerializedName("isPreview")
        @Expose
        private Integer isPreview;
        @SerializedName("isPriceDetails")
        @Expose
        private Integer isPriceDetails;
        @SerializedName("tncUrl")
        @Expose
        private String tncUrl;
        /**
         * priceBreakup and resalePricing are nested models of their own types, each null when
         * absent.
         */
        @SerializedName("priceBreakup")
        @Expose
        private PriceBreakupModel priceBreakup;
        @SerializedName("resalePricing")
        @Expose
        private ResalePricingModel resalePricing;
        public long getTotalPayableAmount() { return totalPayableAmount; }
        public long getTotalAmount() { return totalAmount; }
        public Double getCoursePrice() { return coursePrice; }
        public Double getDiscount() { return discount; }
        public Double getHandlingCharges() { return handlingCharges; }
        public Integer getIsPreview() { return isPreview; }
        public Integer getIsPriceDetails() { return isPriceDetails; }
        public String getTncUrl() { return tncUrl; }
        public PriceBreakupModel getPriceBreakup() { return priceBreakup; }
        public ResalePricingModel getResalePricing() { return resalePricing; }
    }

    /**
     * Phone number and address as strings, plus a boxed deliveryAddressId that is null when
     * absent.
     */
    public static class ShipmentAddress {
        @SerializedName("phoneNumber")
        @Expose
        private String phoneNumber;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("deliveryAddressId")
        @Expose
        private Integer deliveryAddressId;
        public String getPhoneNumber() { return phoneNumber; }
        public String getAddress() { return address; }
        public Integer getDeliveryAddressId() { return deliveryAddressId; }
    }

    /**
     * Card text and image fields, with price and discount as boxed Float that are null when
     * absent; handling charges come only as text, in handlingChargesText.
     */
    public static class EndSessionCard {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("courseImageUrl")
        @Expose
        private String courseImageUrl;
        @SerializedName("courseName")
        @Expose
        private String courseName;
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("buttonText")
        @Expose
        private String buttonText;
        @SerializedName("price")
        @Expose
        private Float price;
        @SerializedName("discount")
        @Expose
        private Float discount;
        @SerializedName("handlingChargesText")
        @Expose
        private String handlingChargesText;
        /**
         * A nested footer whose emblem reuses Label.
         */
        @SerializedName("bottomDrawerFooter")
        @Expose
        private BottomDrawerFooter bottomDrawerFooter;
        public String getTitle() { return title; }
        public String getCourseImageUrl() { return courseImageUrl; }
        public String getCourseName() { return courseName; }
        public String getText() { return text; }
        public String getButtonText() { return buttonText; }
        public Float getPrice() { return price; }
        public Float getDiscount() { return discount; }
        public String getHandlingChargesText() { return handlingChargesText; }
        public BottomDrawerFooter getBottomDrawerFooter() { return bottomDrawerFooter; }
    }

    /**
     * Icon, heading, sub heading and a Label emblem with background color, unlike
     * ContentBaseModel.Emblem, which has only text and color.
     */
    public static class BottomDrawerFooter {
        @SerializedName("icon")
        @Expose
        private String icon;
        @SerializedName("heading")
        @Expose
        private String heading;
        @SerializedName("subHeading")
        @Expose
        private String subHeading;
        @SerializedName("emblem")
        @Expose
        private Label emblem;
        public String getIcon() { return icon; }
        public String getHeading() { return heading; }
        public String getSubHeading() { return subHeading; }
        public Label getEmblem() { return emblem; }
    }
}
