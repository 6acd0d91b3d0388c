/*
 * Gson model that unwraps data into TagsList, whose list key holds the tag names as plain strings;
 * each level is null when its key is absent.
 */
package co.classplus.app.data.model.freeresources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tags given to free resources, by name.
 */
public class TagsListModel {

    @SerializedName("data")
    @Expose
    private TagsList tagsList;

    public TagsList getTagsList() { return tagsList; }

    public static class TagsList {
        @SerializedName("list")
        @Expose
        private ArrayList<String> list;

        public ArrayList<String> getList() { return list; }
    }
}
