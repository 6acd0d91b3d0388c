/*
 * Reads data as two separate lists of plain strings, blockedPackages and cmsBlockedPackages, which
 * are read-only through getters.
 */
package co.classplus.app.data.model.util;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockedPackagesResponseModel {

    @SerializedName("data")
    @Expose
    private BlockedPackages data;

    public BlockedPackages getData() { return data; }

    public static class BlockedPackages {

        /**
         * Both lists start empty, so a missing key gives an empty list, while a JSON null still
         * sets null.
         */
        @SerializedName("blockedPackages")
        @Expose
        private ArrayList<String> blockedPackages = new ArrayList<>();

        @SerializedName("cmsBlockedPackages")
        @Expose
        private ArrayList<String> cmsBlockedPackages = new ArrayList<>();

        public ArrayList<String> getBlockedPackages() { return blockedPackages; }

        public ArrayList<String> getCmsBlockedPackages() { return cmsBlockedPackages; }
    }
}
