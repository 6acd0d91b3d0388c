/*
 * Reads one page of free resources: data holds folders and a second list named videos, each made
 * of ResourceItem, plus optional sharing-dialog data. The FOLDER and VIDEO constants give fixed
 * strings for an item's type.
 */
package co.classplus.app.data.model.resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.classplus.app.ui.common.appSharability.data.AppSharingData;

/**
 * A page of free resources: the folders, then the videos and files.
 */
public class FreeResourceV2ApiModel {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        /**
         * Both lists start empty, so an absent key leaves an empty list, while an explicit JSON
         * null still sets null.
         */
        @SerializedName("folders")
        @Expose
        private ArrayList<ResourceItem> folders = new ArrayList<>();
        @SerializedName("videos")
        @Expose
        private ArrayList<ResourceItem> videos = new ArrayList<>();
        @SerializedName("shareabilityDialogData")
        @Expose
        private AppSharingData shareabilityDialogData;

        public ArrayList<ResourceItem> getFolders() { return folders; }
        public ArrayList<ResourceItem> getVideos() { return videos; }
        public AppSharingData getShareabilityDialogData() { return shareabilityDialogData; }
    }

    /** A folder, video or file (type FOLDER, VIDEO or FILE); duration is a video's length. */
    public static class ResourceItem {
        /**
         * These are fixed strings for two type values; any other type value is kept exactly as
         * received.
         */
        public static final String FOLDER = "FOLDER";
        public static final String VIDEO = "VIDEO";

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("type")
        @Expose
        private String type;
        /**
         * duration stays a raw string and is not parsed into a number here.
         */
        @SerializedName("duration")
        @Expose
        private String duration;
        @SerializedName("isHidden")
        @Expose
        private int isHidden;

        public int getId() { return id; }
        public String getName() { return name; }
        /**
         * setName and setIsHidden let callers rename or hide an item in place after parsing; the
         * other fields stay as received.
         */
        public void setName(String name) { this.name = name; }
        public String getType() { return type; }
        public String getDuration() { return duration; }
        public int getIsHidden() { return isHidden; }
        public void setIsHidden(int isHidden) { this.isHidden = isHidden; }
    }
}
